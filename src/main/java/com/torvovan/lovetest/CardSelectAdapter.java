package com.torvovan.lovetest;

import com.torvovan.lovetest.viewmodel.CardInput;

/**
 * Card panel of the love-card editor; only its callback is used, by V3_LoveCardsActivity.
 */
public class CardSelectAdapter {

    public interface CardSelection {
        void onCardSelected(CardInput cardInput);

        void onCameraSelected();

        void onPhotoSelected();

        void onClearBackground();
    }
}
