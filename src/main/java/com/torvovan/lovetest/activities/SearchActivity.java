/*
 * Presents a search screen with a keyword field and one button per entry of the `categories`
 * string array. Both paths open SearchResultActivity: a keyword is sent with category -1, and a
 * category button sends an empty query with the button's index. A keyword search also finishes
 * this activity, while picking a category leaves it on the back stack.
 */
package com.torvovan.lovetest.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.torvovan.lovetest.R;

import java.util.Objects;

public class SearchActivity extends AppCompatActivity {
  
  public static String EXTRA_SEARCH = "EXTRA_SEARCH";
  public FlexboxLayout categoriesLayout;
  public AppCompatImageView searchIcon;
  public EditText searchInput;
  public Toolbar toolbar;
  public View.OnClickListener categoryClickListener;
  
  /**
   * Leading and trailing spaces are trimmed first, so input made only of spaces counts as empty
   * and shows a toast instead of starting a search.
   */
  public final void performSearch() {
    String trim = searchInput.getText().toString().trim();
    if (!trim.isEmpty()) {
      SearchResultActivity.newInstance(this, trim, -1);
      finish();
      return;
    }
    Toast.makeText(this, getString(R.string.search_keyword), Toast.LENGTH_SHORT).show();
  }
  
  public final void setupToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Clears the toolbar title; `requireNonNull` throws if the layout does not provide an action
    // bar.
    Objects.requireNonNull(getSupportActionBar()).setTitle((CharSequence) null);
  }
  
  public static void newInstance(Context context) {
    context.startActivity(new Intent(context, SearchActivity.class));
  }
  
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_search);
    setupToolbar();
    this.categoriesLayout = (FlexboxLayout) findViewById(R.id.fbox_categories);
    this.searchInput = (EditText) findViewById(R.id.et_search);
    this.searchIcon = (AppCompatImageView) findViewById(R.id.iv_action_search);
    this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 3 is the IME "search" action.
        if (i != 3) {
          return false;
        }
        SearchActivity.this.performSearch();
        return true;
      }
    });
    // One shared listener serves every category button and reads the Integer index that was stored
    // as the button's tag.
    this.categoryClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SearchResultActivity.newInstance(SearchActivity.this, "", (Integer) view.getTag());
      }
    };
    this.searchIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SearchActivity.this.performSearch();
      }
    });
    String[] stringArray = getResources().getStringArray(R.array.categories);
    for (int i = 0; i < stringArray.length; i++) {
      // Each button's tag is its 0-based position in `categories`. The results screen shows
      // `categories[tag]` as its title and sends tag + 1 to the server, so category 0 is sent as
      // "1".
      View inflate = getLayoutInflater().inflate(R.layout.button_view, null);
      MaterialButton materialButton = (MaterialButton) inflate.findViewById(R.id.bt_view);
      materialButton.setText(stringArray[i]);
      materialButton.setTag(i);
      materialButton.setOnClickListener(this.categoryClickListener);
      this.categoriesLayout.addView(inflate);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_close, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The close item only finishes the activity; the call still passes through to the superclass
    // afterwards.
    if (menuItem.getItemId() == R.id.action_close) {
      finish();
    }
    return super.onOptionsItemSelected(menuItem);
  }
}
