/*
 * Applies a fixed straight-line network of bitwise AND, OR, XOR and AND-NOT steps to the integral
 * fields of one zzbz object, rewriting them in place on every transform call. The object is handed
 * in at construction and held by reference, so the only path for data is that shared object: each
 * call reads the words left by the previous call, and by any other holder of the same instance,
 * and leaves updated words behind. The two byte-array parameters of transform play no part, and
 * nothing is returned. With no branches, loops, shifts or arithmetic, every call does the same
 * work, and each bit position is computed independently of its neighbours, so no carries or
 * overflow arise.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbz;

/**
 * Keeps no data besides the zzbz reference, so everything the instance does is the order of field
 * updates in transform. Two instances built on the same zzbz object step the same words, and their
 * calls act as one interleaved sequence; no lock is taken, so concurrent calls on shared state
 * interleave their read-modify-write steps.
 */
public final class BitslicedCipher implements BlockTransform {
    /**
     * Final, so the target object never changes after construction, although its fields change on
     * every call. No null check is made; a null reference only fails, with a NullPointerException,
     * at the first field access in transform.
     */
    private final zzbz state;

    /**
     * Private, so outside code reaches it only through the two-argument constructor at the end,
     * which forwards here.
     */
    private BitslicedCipher(zzbz state) {
        this.state = state;
    }

    // Evaluates a fixed boolean circuit over the shared state words in place; the byte arrays are not read.
    @Override
    public final void transform(byte[] plaintext, byte[] output) {
        // Fields double as scratch registers. ce, bq and others are read here while they still
        // hold what the previous call left, then overwritten a few statements later, ce from N and
        // bU. Moving any statement past a later write to a field it reads changes the result, so
        // statement order is part of the computation throughout the method.
        this.state.ce ^= this.state.bq;
        this.state.ce ^= this.state.z;
        this.state.bS ^= this.state.ce;
        // br is masked by z and folded with the old bU before the next statement replaces bU;
        // swapping the two would feed the fresh b ^ ad value into br instead.
        this.state.br &= this.state.z;
        this.state.br ^= this.state.bU;
        // From here bU holds b XOR ad, independent of its previous contents, and ce and both bq
        // values below are derived from it.
        this.state.bU = this.state.b ^ this.state.ad;
        this.state.ce = this.state.N ^ this.state.bU;
        // (N | bU) ^ bU clears exactly the bits set in bU, so bq becomes N AND NOT bU; for N=1100
        // and bU=1010 the OR gives 1110 and the XOR 0100. bq is then rebuilt as N | bU for the
        // masked branch that follows.
        this.state.bq = this.state.N | this.state.bU;
        this.state.bq ^= this.state.bU;
        this.state.av ^= this.state.bq;
        this.state.bq = this.state.N | this.state.bU;
        this.state.bq &= ~this.state.al;
        this.state.bq ^= this.state.bZ;
        this.state.bP ^= this.state.bq;
        this.state.bq = this.state.b & ~this.state.N;
        this.state.bq ^= this.state.ad;
        this.state.bq |= this.state.al;
        this.state.bq ^= this.state.bI;
        this.state.bq |= this.state.V;
        this.state.bq ^= this.state.av;
        // av was last read by the bq update just above, so only now can it be reused for the b ^ r
        // chain that ends in aV and A.
        this.state.av = this.state.b ^ this.state.r;
        this.state.av &= this.state.z;
        this.state.av ^= this.state.bR;
        this.state.av = this.state.al & ~this.state.av;
        this.state.av ^= this.state.br;
        // aV absorbs av and A then absorbs the new aV, so A's update depends on everything
        // computed so far in this call. Right after, aV and av are reused as A AND NOT Q and Q OR
        // A, both built from the updated A.
        this.state.aV ^= this.state.av;
        this.state.A ^= this.state.aV;
        this.state.aV = this.state.A & ~this.state.Q;
        this.state.av = this.state.Q | this.state.A;
        // bR = ad & b is read by bI, bF, aN and two bF rebuilds before it is itself rebuilt
        // further down from ad and its own value.
        this.state.bR = this.state.ad & this.state.b;
        this.state.bI = this.state.bR & this.state.al;
        this.state.bI ^= this.state.bL;
        this.state.bI &= ~this.state.V;
        this.state.bF ^= this.state.bR;
        this.state.as ^= this.state.bF;
        this.state.as = this.state.V | this.state.as;
        this.state.bF = this.state.bR & ~this.state.N;
        this.state.bF ^= this.state.bU;
        this.state.bF |= this.state.al;
        this.state.bF ^= this.state.ce;
        this.state.aH ^= this.state.bF;
        this.state.aH |= this.state.F;
        this.state.aH ^= this.state.au;
        // ag absorbs the aH chain, and the next two statements build Q AND NOT ag and A AND NOT ag
        // from the new ag, so that update must stay ahead of them.
        this.state.ag ^= this.state.aH;
        this.state.aH = this.state.Q & ~this.state.ag;
        this.state.au = this.state.A & ~this.state.ag;
        this.state.bF = this.state.N | this.state.bR;
        this.state.bF ^= this.state.aN;
        // The old aN was consumed by bF just above. (bR & ~N) ^ bR cancels the bits where N is 0,
        // leaving bR & N: for bR=1011 and N=0110, bR & ~N is 1001 and the XOR gives 0010.
        this.state.aN = this.state.bR & ~this.state.N;
        this.state.aN ^= this.state.bR;
        this.state.bU = this.state.aN & ~this.state.al;
        this.state.bU ^= this.state.aL;
        this.state.bI ^= this.state.bU;
        this.state.bI |= this.state.F;
        this.state.bI ^= this.state.bq;
        // ai is updated from the bI chain, and the long run that follows derives many masks from
        // the new ai together with g, M and o; each of them assumes this update has already
        // happened.
        this.state.ai ^= this.state.bI;
        this.state.bI = this.state.g & this.state.ai;
        this.state.bq = this.state.g & ~this.state.ai;
        this.state.bq &= this.state.o;
        this.state.bq ^= this.state.ai;
        this.state.bh ^= this.state.ai;
        // bU starts as ai & ~M; aL and the next bU both take g & bU, and XORing that with ai
        // leaves ai & ~(g & ~M). For ai=1111, M=0011, g=0101: ai & ~M is 1100, g & that is 0100,
        // and the XOR gives 1011.
        this.state.bU = this.state.ai & ~this.state.M;
        this.state.aL = this.state.g & this.state.bU;
        this.state.bU = this.state.g & this.state.bU;
        this.state.bU ^= this.state.ai;
        this.state.cf ^= this.state.bU;
        this.state.bU &= ~this.state.o;
        this.state.bU ^= this.state.ai;
        this.state.bL = this.state.M & ~this.state.ai;
        this.state.bZ = this.state.g & this.state.bL;
        // (g & bL) ^ bL keeps the bits of bL where g is 0, so bZ is bL & ~g before it is masked
        // with ~o. bL itself is kept until bL is rebuilt as o & ~(g & bL).
        this.state.bZ ^= this.state.bL;
        this.state.bZ &= ~this.state.o;
        this.state.bL = this.state.g & this.state.bL;
        this.state.bL = this.state.o & ~this.state.bL;
        this.state.bL ^= this.state.bh;
        // bh is rebuilt in quick succession as M | ai and then M & ai; bc, bI and bC read the
        // first value and aT, be and aO the second, so each reader must stay before the next
        // reassignment.
        this.state.bh = this.state.M | this.state.ai;
        this.state.bc = this.state.g & ~this.state.bh;
        this.state.bI ^= this.state.bh;
        this.state.bI = this.state.o & ~this.state.bI;
        // With bh = M | ai, bh & ~ai reduces to M & ~ai; the same reasoning makes be = ai & ~bh
        // below equal ai & ~M once bh is M & ai.
        this.state.bC = this.state.bh & ~this.state.ai;
        this.state.bC = this.state.g & ~this.state.bC;
        this.state.bC ^= this.state.bh;
        this.state.bh = this.state.M & this.state.ai;
        this.state.aT = this.state.bh ^ this.state.g;
        this.state.aT = this.state.o | this.state.aT;
        this.state.be = this.state.ai & ~this.state.bh;
        this.state.bg = this.state.g & ~this.state.be;
        this.state.ao = this.state.bg & this.state.o;
        this.state.bg = this.state.o | this.state.bg;
        this.state.bg ^= this.state.cd;
        this.state.be = this.state.g & ~this.state.be;
        this.state.be ^= this.state.bh;
        this.state.aT ^= this.state.be;
        this.state.aO = this.state.bh ^ this.state.aO;
        this.state.aO = this.state.o & this.state.aO;
        this.state.aO ^= this.state.cd;
        // cd is rebuilt as M ^ ai only after bg and aO have read its previous value; bG then reads
        // M ^ ai, and XORing g in afterwards leaves M ^ ai ^ g for ao.
        this.state.cd = this.state.M ^ this.state.ai;
        this.state.bG = this.state.g & ~this.state.cd;
        this.state.bG ^= this.state.bh;
        this.state.bI ^= this.state.bG;
        this.state.cd ^= this.state.g;
        this.state.ao ^= this.state.cd;
        this.state.cb ^= this.state.aN;
        this.state.cb = this.state.V | this.state.cb;
        this.state.cb ^= this.state.bf;
        this.state.cb &= ~this.state.F;
        this.state.cb ^= this.state.bP;
        this.state.k ^= this.state.cb;
        // bR held ad & b, so ad & ~bR is ad & ~b: for ad=1100 and b=1010, bR is 1000 and the
        // result 0100, which is then ORed with N.
        this.state.bR = this.state.ad & ~this.state.bR;
        this.state.bR = this.state.N | this.state.bR;
        this.state.bR ^= this.state.bY;
        this.state.bY = this.state.al & ~this.state.bR;
        this.state.bY ^= this.state.ce;
        this.state.am ^= this.state.bY;
        this.state.bR &= ~this.state.al;
        this.state.bR ^= this.state.bF;
        this.state.as ^= this.state.bR;
        this.state.as &= ~this.state.F;
        this.state.as ^= this.state.am;
        this.state.i ^= this.state.as;
        // i and G yield the masks used by the q block below: as and bP hold i & ~G, am, bY and cb
        // hold i & G, and ce ends as (i & ~G) ^ G, which equals i | G. Equal copies are kept
        // because each is later modified on its own.
        this.state.as = this.state.i & ~this.state.G;
        this.state.am = this.state.i & this.state.G;
        this.state.bR = this.state.am & ~this.state.y;
        this.state.bF = this.state.am & ~this.state.y;
        this.state.bY = this.state.i & this.state.G;
        this.state.ce = this.state.i & ~this.state.G;
        this.state.ce ^= this.state.G;
        this.state.cb = this.state.i & this.state.G;
        this.state.bP = this.state.i & ~this.state.G;
        this.state.bf = this.state.j & ~this.state.b;
        this.state.bw ^= this.state.bf;
        this.state.bw &= ~this.state.al;
        this.state.bw ^= this.state.br;
        this.state.bV ^= this.state.bw;
        // E is updated once and then read by nearly every statement up to the ap chain. That block
        // builds masks from a, ac and E: aT = a | E, br = a & E, aD = a & ~E, ci = E & ~a and ao =
        // a ^ E, each then gated by ac.
        this.state.E ^= this.state.bV;
        this.state.aL |= this.state.E;
        this.state.aL ^= this.state.bq;
        this.state.bC |= this.state.E;
        this.state.bC ^= this.state.be;
        this.state.bZ |= this.state.E;
        this.state.bZ ^= this.state.aT;
        this.state.bN ^= this.state.E;
        this.state.aT = this.state.a | this.state.E;
        // aT is a | E here, so aT & ~E reduces to a & ~E, the same bits that aD receives a few
        // statements later.
        this.state.be = this.state.aT & ~this.state.E;
        this.state.bq = this.state.ac & ~this.state.be;
        this.state.bq ^= this.state.a;
        this.state.bV = this.state.ac & ~this.state.aT;
        this.state.bV ^= this.state.aT;
        this.state.bw = this.state.ac & ~this.state.aT;
        this.state.br = this.state.a & this.state.E;
        // aN, cd and bG all start as ac & br and then diverge; likewise aD = a & ~E is copied into
        // bp, aJ, aS and ch before aD itself is narrowed to ac & aD, so the copies must precede
        // that narrowing.
        this.state.aN = this.state.ac & this.state.br;
        this.state.aN ^= this.state.a;
        this.state.cd = this.state.ac & this.state.br;
        this.state.bG = this.state.ac & this.state.br;
        this.state.bG ^= this.state.E;
        this.state.aD = this.state.a & ~this.state.E;
        this.state.bw ^= this.state.aD;
        this.state.bp = this.state.ac & this.state.aD;
        this.state.az = this.state.aD ^ this.state.ac;
        this.state.aJ = this.state.ac & this.state.aD;
        this.state.aJ ^= this.state.E;
        this.state.aS = this.state.ac & this.state.aD;
        this.state.ch = this.state.ac & this.state.aD;
        this.state.ch ^= this.state.br;
        this.state.aD = this.state.ac & this.state.aD;
        this.state.bh = this.state.bh & ~this.state.E;
        this.state.bh ^= this.state.bc;
        this.state.bc = this.state.ac & this.state.E;
        this.state.bc ^= this.state.br;
        // ci first holds E & ~a, is XORed into bp, and only then narrowed to ac & ci; reversing
        // these steps would give bp the narrowed value.
        this.state.ci = this.state.E & ~this.state.a;
        this.state.bp ^= this.state.ci;
        this.state.ci = this.state.ac & this.state.ci;
        this.state.bI |= this.state.E;
        this.state.bI ^= this.state.bL;
        this.state.bL = this.state.ac & this.state.E;
        this.state.bL ^= this.state.a;
        this.state.cf &= ~this.state.E;
        this.state.cf ^= this.state.aO;
        this.state.bg &= ~this.state.E;
        this.state.bg ^= this.state.ao;
        // ao = a ^ E is read by aO, ci and aS before ao is narrowed to (ac & ~ao) ^ a for its
        // later use with ak.
        this.state.ao = this.state.a ^ this.state.E;
        this.state.aO = this.state.ac & ~this.state.ao;
        this.state.ci ^= this.state.ao;
        this.state.aS ^= this.state.ao;
        this.state.ao = this.state.ac & ~this.state.ao;
        this.state.ao ^= this.state.a;
        this.state.bU &= ~this.state.E;
        this.state.bU ^= this.state.aF;
        this.state.ap ^= this.state.bf;
        this.state.bs ^= this.state.ap;
        this.state.aR ^= this.state.bs;
        this.state.aR = this.state.H & ~this.state.aR;
        this.state.aR ^= this.state.n;
        // O absorbs the aR chain; aR and n then both get y & ~O and bs and ap both get O | y.
        // These copies diverge only in the c block far below, where each is read and rebuilt
        // separately.
        this.state.O ^= this.state.aR;
        this.state.aR = this.state.y & ~this.state.O;
        this.state.n = this.state.y & ~this.state.O;
        this.state.bs = this.state.O | this.state.y;
        this.state.ap = this.state.O | this.state.y;
        // (r | b) ^ b equals r & ~b: for r=0110 and b=0011 the OR is 0111 and the XOR 0100, which
        // is then masked by z.
        this.state.bf = this.state.r | this.state.b;
        this.state.bf ^= this.state.b;
        this.state.bf &= this.state.z;
        this.state.bf ^= this.state.ca;
        this.state.aM ^= this.state.bf;
        this.state.aM = this.state.H & ~this.state.aM;
        this.state.aM ^= this.state.bS;
        this.state.m ^= this.state.aM;
        // ba is masked with ~c here, using c as it stood before the aw chain updates c further
        // down; moving this after that update would change ba.
        this.state.ba = this.state.ba & ~this.state.c;
        this.state.ba ^= this.state.bJ;
        this.state.aC ^= this.state.ba;
        this.state.aC = this.state.ae | this.state.aC;
        this.state.aC ^= this.state.bu;
        // L is updated, and the run that follows gates many fields by it: each takes L & x or L &
        // ~x, XORs in a partner field, then is ORed with or masked by aj or bA. These results are
        // combined only later, so order matters here only where a field is read and then
        // reassigned, as s, ay and ax are.
        this.state.L ^= this.state.aC;
        this.state.aq = this.state.L & this.state.aq;
        this.state.aq ^= this.state.s;
        this.state.aq |= this.state.aj;
        // s reads ax before ax is rebuilt as L & ax a few steps later; ay is likewise built and
        // folded into s before it is reassigned.
        this.state.s = this.state.L & this.state.ax;
        this.state.s ^= this.state.an;
        this.state.s |= this.state.bA;
        this.state.bK = this.state.L & this.state.bK;
        this.state.bK ^= this.state.aQ;
        this.state.aA = this.state.L & ~this.state.aA;
        this.state.aA ^= this.state.by;
        this.state.aw = this.state.L & this.state.aw;
        this.state.aw ^= this.state.ay;
        this.state.aw |= this.state.aj;
        this.state.ay = this.state.L & ~this.state.bo;
        this.state.ay ^= this.state.aB;
        this.state.s ^= this.state.ay;
        this.state.ax = this.state.L & this.state.ax;
        this.state.ax ^= this.state.bO;
        this.state.ax |= this.state.bA;
        this.state.bv = this.state.L & this.state.bv;
        this.state.bv ^= this.state.at;
        this.state.bv &= ~this.state.aj;
        this.state.aG = this.state.L & ~this.state.aG;
        this.state.aG ^= this.state.ar;
        this.state.aq ^= this.state.aG;
        // q absorbs aq, and aq is immediately reused as G & q; G & ~aq therefore equals G & ~q,
        // which i then masks.
        this.state.q ^= this.state.aq;
        this.state.aq = this.state.G & this.state.q;
        this.state.cb ^= this.state.aq;
        this.state.cb |= this.state.y;
        this.state.aG = this.state.G & ~this.state.aq;
        this.state.aG = this.state.i & ~this.state.aG;
        this.state.aG ^= this.state.aq;
        this.state.ar = this.state.i & this.state.aq;
        this.state.at = this.state.i & this.state.q;
        this.state.bO = this.state.at & ~this.state.y;
        this.state.bO ^= this.state.ce;
        this.state.at = this.state.y | this.state.at;
        this.state.ay = this.state.G & ~this.state.q;
        this.state.ay ^= this.state.i;
        this.state.bF ^= this.state.ay;
        this.state.bF &= ~this.state.a;
        this.state.aB = this.state.q & ~this.state.G;
        this.state.by = this.state.i & this.state.aB;
        this.state.by ^= this.state.aq;
        this.state.by |= this.state.y;
        this.state.by ^= this.state.aG;
        this.state.bY ^= this.state.aB;
        this.state.aG = this.state.bY & ~this.state.y;
        this.state.aG ^= this.state.as;
        this.state.aG &= ~this.state.a;
        this.state.aG ^= this.state.bO;
        this.state.bY = this.state.y & ~this.state.bY;
        this.state.bY ^= this.state.as;
        this.state.bY |= this.state.a;
        this.state.bO = this.state.aB & ~this.state.a;
        this.state.aB |= this.state.y;
        // aq becomes q | G; aQ first holds that XOR i and is consumed by cb, then is reassigned to
        // (q | G) & ~G, which is q & ~G.
        this.state.aq = this.state.q | this.state.G;
        this.state.aQ = this.state.aq ^ this.state.i;
        this.state.cb ^= this.state.aQ;
        this.state.aQ = this.state.aq & ~this.state.G;
        this.state.bP ^= this.state.aQ;
        this.state.an = this.state.bP | this.state.y;
        this.state.an ^= this.state.am;
        this.state.an &= ~this.state.a;
        this.state.bP |= this.state.y;
        this.state.bP ^= this.state.ay;
        this.state.bY ^= this.state.bP;
        // (i & ~aq) ^ aq equals i | aq, so bP briefly holds i | q | G before it is masked by y and
        // XORed with ce.
        this.state.bP = this.state.i & ~this.state.aq;
        this.state.bP ^= this.state.aq;
        this.state.bP = this.state.y & ~this.state.bP;
        this.state.bP ^= this.state.ce;
        this.state.bO ^= this.state.bP;
        // bP = q ^ G is its last value in this block and feeds ce, at, bR and ar, so those must
        // follow this statement.
        this.state.bP = this.state.q ^ this.state.G;
        this.state.ce = this.state.i & this.state.bP;
        this.state.ce ^= this.state.aQ;
        this.state.aB ^= this.state.ce;
        this.state.aB &= ~this.state.a;
        this.state.aB ^= this.state.by;
        this.state.at ^= this.state.bP;
        this.state.bF ^= this.state.at;
        this.state.bR ^= this.state.bP;
        this.state.bR |= this.state.a;
        this.state.bR ^= this.state.cb;
        this.state.ar ^= this.state.bP;
        this.state.ar = this.state.y & this.state.ar;
        this.state.ar ^= this.state.as;
        this.state.an ^= this.state.ar;
        this.state.bl = this.state.L & this.state.bl;
        this.state.bl ^= this.state.bB;
        this.state.ax ^= this.state.bl;
        this.state.bo = this.state.L & ~this.state.bo;
        this.state.bo ^= this.state.bD;
        this.state.bo |= this.state.bA;
        this.state.bd = this.state.L & ~this.state.bd;
        this.state.bd ^= this.state.bk;
        this.state.bd &= ~this.state.aj;
        this.state.bd ^= this.state.aA;
        // w absorbs bd and then gates four chains that update D, H, Z and ad. Each of bh, aL, bC
        // and cf is masked with w and XORed with a value prepared earlier from E, so those
        // preparations must stay above this point.
        this.state.w ^= this.state.bd;
        this.state.bh = this.state.w & ~this.state.bh;
        this.state.bh ^= this.state.bg;
        this.state.D ^= this.state.bh;
        this.state.aL &= this.state.w;
        this.state.aL ^= this.state.bU;
        this.state.H ^= this.state.aL;
        this.state.bC = this.state.w & ~this.state.bC;
        this.state.bC ^= this.state.bI;
        this.state.Z ^= this.state.bC;
        this.state.cf = this.state.w & ~this.state.cf;
        this.state.cf ^= this.state.bZ;
        this.state.ad ^= this.state.cf;
        this.state.bn = this.state.L & ~this.state.bn;
        this.state.bn ^= this.state.bM;
        this.state.bo ^= this.state.bn;
        this.state.bn = this.state.ah & this.state.bo;
        this.state.bn ^= this.state.ax;
        // ak is updated from bn and then masks a long series of values prepared in the a, ac and E
        // block; most take x & ~ak and XOR a partner, and several are then gated by M and ORed
        // with U.
        this.state.ak ^= this.state.bn;
        this.state.bn = this.state.ch & ~this.state.ak;
        this.state.bn ^= this.state.ao;
        this.state.bn = this.state.M & ~this.state.bn;
        this.state.ao = this.state.bq & ~this.state.ak;
        this.state.ao ^= this.state.bG;
        this.state.aT = this.state.aT & ~this.state.ak;
        this.state.aT ^= this.state.aN;
        this.state.aT = this.state.M & ~this.state.aT;
        this.state.aJ = this.state.aJ & ~this.state.ak;
        this.state.aJ ^= this.state.bq;
        this.state.aN = this.state.ak & ~this.state.bp;
        this.state.aN ^= this.state.br;
        this.state.bV = this.state.bV & ~this.state.ak;
        this.state.bV ^= this.state.E;
        this.state.aT ^= this.state.bV;
        this.state.aT = this.state.U | this.state.aT;
        this.state.bV = this.state.bq & ~this.state.ak;
        this.state.bV ^= this.state.ch;
        this.state.bV = this.state.M & this.state.bV;
        this.state.bL |= this.state.ak;
        this.state.bL ^= this.state.az;
        this.state.bV ^= this.state.bL;
        this.state.aT ^= this.state.bV;
        this.state.l ^= this.state.aT;
        this.state.an = this.state.an & ~this.state.ak;
        this.state.an ^= this.state.bY;
        // F absorbs an, and F with ad then gives the pair masks used by the N, F, V block: an = F
        // | ad, aT = an & ~ad (F & ~ad), bV = ad & F, bL = ad & ~bV (ad & ~F). For F=1100 and
        // ad=1010: an 1110, aT 0100, bV 1000, bL 0010.
        this.state.F ^= this.state.an;
        this.state.an = this.state.F | this.state.ad;
        this.state.aT = this.state.an & ~this.state.ad;
        this.state.bV = this.state.ad & this.state.F;
        this.state.bL = this.state.ad & ~this.state.bV;
        this.state.az = this.state.F & ~this.state.ad;
        this.state.bG = this.state.F ^ this.state.ad;
        this.state.bM = this.state.ad & ~this.state.F;
        this.state.aS = this.state.aS & ~this.state.ak;
        this.state.aS ^= this.state.be;
        this.state.be = this.state.ak | this.state.ci;
        this.state.be ^= this.state.bw;
        this.state.be = this.state.M & ~this.state.be;
        this.state.be ^= this.state.aJ;
        this.state.aG |= this.state.ak;
        this.state.aG ^= this.state.bF;
        this.state.aG ^= this.state.bA;
        this.state.bF = this.state.ak & ~this.state.a;
        this.state.bF ^= this.state.ch;
        this.state.bF = this.state.M & this.state.bF;
        this.state.bF ^= this.state.aN;
        this.state.bF = this.state.U | this.state.bF;
        this.state.bF ^= this.state.be;
        this.state.j ^= this.state.bF;
        this.state.cd = this.state.cd & ~this.state.ak;
        this.state.cd ^= this.state.aD;
        this.state.cd = this.state.M & ~this.state.cd;
        this.state.cd ^= this.state.ao;
        this.state.bc |= this.state.ak;
        this.state.bc ^= this.state.bp;
        this.state.bn ^= this.state.bc;
        this.state.aB = this.state.ak & ~this.state.aB;
        this.state.aB ^= this.state.bY;
        this.state.B ^= this.state.aB;
        this.state.aB = this.state.a & ~this.state.ak;
        this.state.aB ^= this.state.bN;
        this.state.aB = this.state.M & ~this.state.aB;
        this.state.bO = this.state.bO & ~this.state.ak;
        this.state.bO ^= this.state.bR;
        this.state.P ^= this.state.bO;
        // H and P give several copies of H & P (bO, bR, bY, bp, ao), one of H & ~P, and bc = (H &
        // ~P) ^ P, which equals H | P; bc is later masked with ~d once d is updated.
        this.state.bO = this.state.H & this.state.P;
        this.state.bR = this.state.H & this.state.P;
        this.state.bN = this.state.H & ~this.state.P;
        this.state.bY = this.state.H & this.state.P;
        this.state.bc = this.state.H & ~this.state.P;
        this.state.bc ^= this.state.P;
        this.state.bp = this.state.H & this.state.P;
        this.state.ao = this.state.H & this.state.P;
        this.state.bq |= this.state.ak;
        this.state.bq ^= this.state.aO;
        this.state.aB ^= this.state.bq;
        this.state.aB = this.state.aB & ~this.state.U;
        this.state.aB ^= this.state.cd;
        // aj absorbs aB, and aB is reused as aj ^ F; once x is updated further down, aB is masked
        // with ~x.
        this.state.aj ^= this.state.aB;
        this.state.aB = this.state.aj ^ this.state.F;
        this.state.br |= this.state.ak;
        this.state.br ^= this.state.ci;
        this.state.br = this.state.M & ~this.state.br;
        this.state.br ^= this.state.aS;
        this.state.br = this.state.U | this.state.br;
        this.state.br ^= this.state.bn;
        this.state.br ^= this.state.ah;
        this.state.bo |= this.state.ah;
        this.state.bo ^= this.state.ax;
        // aa absorbs bo, then ax = aa & ~C and bn = aa & ~ax, which is aa & C. For aa=1110 and
        // C=0110: ax is 1000 and bn 0110.
        this.state.aa ^= this.state.bo;
        this.state.bo = this.state.C | this.state.aa;
        this.state.bo = this.state.K & ~this.state.bo;
        this.state.bo ^= this.state.aa;
        this.state.ax = this.state.aa & ~this.state.C;
        this.state.bn = this.state.aa & ~this.state.ax;
        this.state.aS = this.state.S | this.state.bn;
        this.state.ci = this.state.K & this.state.ax;
        this.state.ci ^= this.state.ax;
        this.state.bW ^= this.state.ax;
        this.state.bW &= ~this.state.S;
        this.state.bW ^= this.state.bt;
        this.state.bW = this.state.g & this.state.bW;
        this.state.cd = this.state.K & this.state.ax;
        this.state.bz ^= this.state.ax;
        this.state.bW ^= this.state.bz;
        this.state.bW &= ~this.state.ai;
        this.state.bz = this.state.K & ~this.state.aa;
        this.state.aY ^= this.state.aa;
        this.state.aY &= ~this.state.S;
        this.state.aY ^= this.state.aa;
        this.state.aY = this.state.g & this.state.aY;
        this.state.aY ^= this.state.bo;
        this.state.aY |= this.state.ai;
        this.state.bo = this.state.aa & ~this.state.S;
        this.state.bo ^= this.state.ci;
        this.state.bo = this.state.g & this.state.bo;
        this.state.bo ^= this.state.bi;
        this.state.bo |= this.state.ai;
        this.state.bi = this.state.C & ~this.state.aa;
        this.state.bq = this.state.K & ~this.state.bi;
        this.state.bq ^= this.state.aa;
        this.state.bq |= this.state.S;
        this.state.bq ^= this.state.cd;
        this.state.bq = this.state.g & this.state.bq;
        this.state.cd = this.state.K & ~this.state.bi;
        this.state.cd &= ~this.state.S;
        this.state.aO = this.state.bi & ~this.state.S;
        this.state.bi = this.state.K & this.state.bi;
        this.state.bi ^= this.state.C;
        this.state.bi &= this.state.S;
        this.state.bi = this.state.g & ~this.state.bi;
        this.state.aD = this.state.C & this.state.aa;
        this.state.bF = this.state.K & this.state.aD;
        this.state.bF ^= this.state.aa;
        this.state.bF &= ~this.state.S;
        this.state.bF ^= this.state.ci;
        this.state.bF = this.state.g & ~this.state.bF;
        this.state.aD ^= this.state.K;
        this.state.aD &= this.state.S;
        this.state.aD ^= this.state.bt;
        this.state.aD = this.state.g & this.state.aD;
        // bt = C ^ aa; aS then becomes C ^ aa ^ K and ci becomes C ^ aa ^ K ^ S, so ci must be
        // taken from aS before aS is reused.
        this.state.bt = this.state.C ^ this.state.aa;
        this.state.ci = this.state.K & ~this.state.bt;
        this.state.ci ^= this.state.bn;
        this.state.aS ^= this.state.ci;
        this.state.aD ^= this.state.aS;
        this.state.aS = this.state.bt ^ this.state.K;
        this.state.ci = this.state.aS ^ this.state.S;
        this.state.bi ^= this.state.ci;
        this.state.aY ^= this.state.bi;
        // d absorbs aY; bc, which holds H | P, is then masked with ~d and aY is reused as d & H.
        this.state.d ^= this.state.aY;
        this.state.bc = this.state.bc & ~this.state.d;
        this.state.aY = this.state.d & this.state.H;
        this.state.bz ^= this.state.bt;
        this.state.cd ^= this.state.bz;
        this.state.bF ^= this.state.cd;
        this.state.bo ^= this.state.bF;
        // f absorbs bo and is paired with Z: bo = f ^ Z, bF = f | Z, cd = (f | Z) & ~Z, which is f
        // & ~Z, bi = f & Z, and ci = Z & ~bi, which is Z & ~f.
        this.state.f ^= this.state.bo;
        this.state.bo = this.state.f ^ this.state.Z;
        this.state.bF = this.state.f | this.state.Z;
        this.state.cd = this.state.bF & ~this.state.Z;
        this.state.bz = this.state.f & ~this.state.Z;
        this.state.bi = this.state.Z & this.state.f;
        this.state.ci = this.state.Z & ~this.state.bi;
        this.state.bn = this.state.K & this.state.bt;
        this.state.bn ^= this.state.ax;
        this.state.aO ^= this.state.bn;
        this.state.bn = this.state.g & this.state.aO;
        this.state.bn ^= this.state.aO;
        this.state.bn |= this.state.ai;
        this.state.bn ^= this.state.aD;
        this.state.x ^= this.state.bn;
        this.state.aB = this.state.aB & ~this.state.x;
        // (K & ~bt) ^ bt equals K | bt, which is then ORed with S and XORed with aS.
        this.state.bn = this.state.K & ~this.state.bt;
        this.state.bn ^= this.state.bt;
        this.state.bn |= this.state.S;
        this.state.bn ^= this.state.aS;
        this.state.bq ^= this.state.bn;
        this.state.bW ^= this.state.bq;
        this.state.r ^= this.state.bW;
        this.state.bx = this.state.L & ~this.state.bx;
        this.state.bx ^= this.state.aE;
        this.state.bv ^= this.state.bx;
        // e absorbs bv and is paired with A and Q: bX = A & e and bv = e & ~bX, which is e & ~A.
        this.state.e ^= this.state.bv;
        this.state.bT |= this.state.e;
        this.state.bT ^= this.state.bX;
        this.state.bT = this.state.m & ~this.state.bT;
        this.state.bX = this.state.A & this.state.e;
        this.state.bv = this.state.e & ~this.state.bX;
        this.state.bx = this.state.Q | this.state.bv;
        this.state.bx ^= this.state.bX;
        this.state.aE = this.state.ag | this.state.bx;
        this.state.bW = this.state.ag | this.state.bv;
        this.state.av ^= this.state.bv;
        this.state.bv ^= this.state.Q;
        // bq is first (Q | bX) ^ e, read by aV, then rebuilt as (Q | bX) ^ bX, which is Q & ~bX,
        // before being ORed with ag.
        this.state.bq = this.state.Q | this.state.bX;
        this.state.bq ^= this.state.e;
        this.state.aV ^= this.state.bX;
        this.state.aV = this.state.ag | this.state.aV;
        this.state.aV ^= this.state.bq;
        this.state.bq = this.state.Q | this.state.bX;
        this.state.bq ^= this.state.bX;
        this.state.bq = this.state.ag | this.state.bq;
        this.state.bn = this.state.Q | this.state.bX;
        this.state.aS = this.state.aX & this.state.e;
        this.state.aS ^= this.state.cc;
        this.state.aS = this.state.m & ~this.state.aS;
        this.state.bt = this.state.e & ~this.state.Q;
        this.state.aD = this.state.ag | this.state.bt;
        this.state.aD ^= this.state.bv;
        this.state.aX = this.state.aX & ~this.state.e;
        this.state.aX ^= this.state.bH;
        this.state.bT ^= this.state.aX;
        this.state.cc = this.state.e | this.state.cc;
        this.state.cc ^= this.state.bm;
        this.state.bm = this.state.A & ~this.state.e;
        this.state.aZ = this.state.e | this.state.aZ;
        this.state.aZ ^= this.state.bQ;
        this.state.aS ^= this.state.aZ;
        this.state.bE = this.state.bE & this.state.e;
        this.state.bE ^= this.state.bH;
        this.state.bH = this.state.A ^ this.state.e;
        this.state.bn ^= this.state.bH;
        this.state.bn = this.state.bn & ~this.state.ag;
        this.state.aZ = this.state.bH & ~this.state.Q;
        this.state.aX = this.state.Q | this.state.bH;
        this.state.aX ^= this.state.bm;
        this.state.au ^= this.state.aX;
        this.state.aX = this.state.bH & ~this.state.Q;
        this.state.aX ^= this.state.A;
        this.state.aU = this.state.aU & ~this.state.e;
        this.state.aU ^= this.state.bQ;
        this.state.aU = this.state.m & this.state.aU;
        this.state.aU ^= this.state.cc;
        this.state.cc = this.state.ag & ~this.state.aU;
        this.state.cc ^= this.state.bT;
        // al and ab absorb the two aU-derived chains; ab and D then give ab | D in aU and bT, cc =
        // (ab | D) ^ D, which is ab & ~D, and bQ = D ^ ab.
        this.state.al ^= this.state.cc;
        this.state.aU = this.state.aU & ~this.state.ag;
        this.state.aU ^= this.state.bT;
        this.state.ab ^= this.state.aU;
        this.state.aU = this.state.ab | this.state.D;
        this.state.bT = this.state.ab | this.state.D;
        this.state.cc = this.state.ab | this.state.D;
        this.state.cc ^= this.state.D;
        this.state.bQ = this.state.D ^ this.state.ab;
        this.state.aW = this.state.aW & ~this.state.e;
        this.state.aW ^= this.state.cg;
        this.state.aW = this.state.m & this.state.aW;
        this.state.aW ^= this.state.bE;
        this.state.bE = this.state.ag | this.state.aW;
        this.state.bE ^= this.state.aS;
        // J absorbs bE and is paired with d: bE = d & ~J, cg = d & ~bE (d & J), bv = J & ~d, aO =
        // d | bv (d | J), ch = J | d. For J=1100 and d=1010: bE 0010, cg 1000, aO 1110.
        this.state.J ^= this.state.bE;
        this.state.bE = this.state.d & ~this.state.J;
        this.state.cg = this.state.d & ~this.state.bE;
        this.state.bm = this.state.J & this.state.d;
        this.state.bv = this.state.J & ~this.state.d;
        this.state.aO = this.state.d | this.state.bv;
        this.state.ax = this.state.bv & this.state.l;
        this.state.be = this.state.bv & this.state.l;
        this.state.aN = this.state.J ^ this.state.d;
        this.state.ch = this.state.J | this.state.d;
        this.state.aJ = this.state.l & ~this.state.ch;
        this.state.bw = this.state.l & ~this.state.ch;
        this.state.cf = this.state.ch & this.state.l;
        this.state.aW = this.state.aW & this.state.ag;
        this.state.aW ^= this.state.aS;
        this.state.X ^= this.state.aW;
        this.state.aW = this.state.e & ~this.state.Q;
        this.state.aW ^= this.state.bH;
        this.state.bq ^= this.state.aW;
        this.state.aW = this.state.e & ~this.state.A;
        this.state.aS = this.state.aW & ~this.state.Q;
        this.state.aS ^= this.state.bX;
        // (aW & ~Q) ^ aW keeps the bits of aW where Q is 1, so bZ is aW & Q before it is folded
        // into bn.
        this.state.bZ = this.state.aW & ~this.state.Q;
        this.state.bZ ^= this.state.aW;
        this.state.bn ^= this.state.bZ;
        this.state.aW = this.state.aW & ~this.state.Q;
        this.state.aW ^= this.state.bH;
        this.state.aE ^= this.state.aW;
        this.state.aW = this.state.e & ~this.state.Q;
        this.state.aW ^= this.state.bX;
        this.state.aW = this.state.aW & ~this.state.ag;
        // bX becomes e | A; bH = (bX & ~Q) ^ bX is bX & Q before gating by ag, and bt = (Q | bX) ^
        // bX is Q & ~bX.
        this.state.bX = this.state.e | this.state.A;
        this.state.aW ^= this.state.bX;
        this.state.bH = this.state.bX & ~this.state.Q;
        this.state.bH ^= this.state.bX;
        this.state.bH = this.state.ag & this.state.bH;
        this.state.bH ^= this.state.bt;
        this.state.bt = this.state.Q | this.state.bX;
        this.state.bt ^= this.state.bX;
        this.state.bZ = this.state.ag | this.state.bt;
        this.state.bZ ^= this.state.bx;
        this.state.bW ^= this.state.bt;
        this.state.bx = this.state.bt & this.state.ag;
        this.state.bC = this.state.bX & ~this.state.e;
        this.state.aH ^= this.state.bC;
        this.state.bx ^= this.state.bC;
        this.state.bC = this.state.ag | this.state.bC;
        this.state.bC ^= this.state.bt;
        this.state.aZ ^= this.state.bX;
        this.state.aZ = this.state.ag | this.state.aZ;
        this.state.aZ ^= this.state.av;
        this.state.aP = this.state.L & ~this.state.aP;
        this.state.aP ^= this.state.aK;
        this.state.aw ^= this.state.aP;
        // c absorbs aw, and the block that follows builds masks from c with O, y and G. Several of
        // them (bs, aR, n, ap) combine values left by the O update far above, so that update must
        // stay earlier.
        this.state.c ^= this.state.aw;
        this.state.aw = this.state.A & ~this.state.c;
        this.state.aw ^= this.state.c;
        this.state.aP = this.state.c & ~this.state.O;
        this.state.aK = this.state.c ^ this.state.O;
        this.state.av = this.state.c & ~this.state.y;
        this.state.bX = this.state.av & ~this.state.O;
        this.state.bs = this.state.av ^ this.state.bs;
        this.state.bs = this.state.G & ~this.state.bs;
        this.state.av = this.state.c & ~this.state.k;
        this.state.bt = this.state.O | this.state.c;
        this.state.bI = this.state.y & this.state.c;
        this.state.aL = this.state.bI & ~this.state.O;
        this.state.bX = this.state.bI ^ this.state.bX;
        this.state.bX = this.state.G | this.state.bX;
        this.state.bt = this.state.bI ^ this.state.bt;
        this.state.bt = this.state.bt ^ this.state.G;
        this.state.bU = this.state.c & ~this.state.bI;
        this.state.bh = this.state.O | this.state.bU;
        this.state.bg = this.state.bh & ~this.state.G;
        this.state.bh = this.state.bh | this.state.G;
        this.state.aP = this.state.bU ^ this.state.aP;
        this.state.bd = this.state.bI & ~this.state.G;
        this.state.aA = this.state.c & ~this.state.G;
        this.state.bk = this.state.y & ~this.state.c;
        this.state.bl = this.state.bk & ~this.state.O;
        this.state.bB = this.state.bk & ~this.state.O;
        this.state.bB = this.state.c ^ this.state.bB;
        this.state.bB = this.state.G & this.state.bB;
        this.state.bB = this.state.bU ^ this.state.bB;
        this.state.aR = this.state.bk ^ this.state.aR;
        this.state.aR = this.state.aR & ~this.state.G;
        // bk is rebuilt three times: y | c, then O | y | c, then that ORed with G; bl, bs and bd
        // read the middle value, so they must come before the last OR.
        this.state.bk = this.state.y | this.state.c;
        this.state.bl = this.state.bk ^ this.state.bl;
        this.state.aA = this.state.bl ^ this.state.aA;
        this.state.bl = this.state.O | this.state.bk;
        this.state.bl = this.state.bI ^ this.state.bl;
        this.state.bl = this.state.bl | this.state.G;
        this.state.bl = this.state.bk ^ this.state.bl;
        this.state.bk = this.state.O | this.state.bk;
        this.state.bs = this.state.bk ^ this.state.bs;
        this.state.bd = this.state.bk ^ this.state.bd;
        this.state.bk = this.state.bk | this.state.G;
        this.state.bI = this.state.c & ~this.state.O;
        this.state.ar = this.state.bI & ~this.state.G;
        this.state.ar ^= this.state.aK;
        // aK = y ^ c is read by as, bP, n, ap and aL before becoming y ^ c ^ O for bg.
        this.state.aK = this.state.y ^ this.state.c;
        this.state.as = this.state.O | this.state.aK;
        this.state.as = this.state.as | this.state.G;
        this.state.bP = this.state.O | this.state.aK;
        this.state.bP = this.state.c ^ this.state.bP;
        this.state.as = this.state.bP ^ this.state.as;
        this.state.n = this.state.aK ^ this.state.n;
        this.state.bk = this.state.n ^ this.state.bk;
        this.state.n = this.state.aK & ~this.state.O;
        this.state.n = this.state.G & this.state.n;
        this.state.n = this.state.bI ^ this.state.n;
        this.state.ap = this.state.aK ^ this.state.ap;
        this.state.aR = this.state.ap ^ this.state.aR;
        this.state.aL = this.state.aK ^ this.state.aL;
        this.state.bX = this.state.aL ^ this.state.bX;
        this.state.aK = this.state.aK ^ this.state.O;
        this.state.bg = this.state.aK ^ this.state.bg;
        this.state.bj = this.state.bj & ~this.state.L;
        this.state.bj ^= this.state.bD;
        this.state.bA = this.state.bj & ~this.state.bA;
        this.state.bA ^= this.state.bK;
        this.state.bK = this.state.ah & this.state.bA;
        this.state.bK = this.state.s ^ this.state.bK;
        this.state.I ^= this.state.bK;
        this.state.aZ = this.state.I | this.state.aZ;
        this.state.aZ ^= this.state.aH;
        this.state.bC = this.state.bC & ~this.state.I;
        this.state.bC ^= this.state.bx;
        this.state.bC = this.state.Y & ~this.state.bC;
        this.state.bx = this.state.A & this.state.I;
        this.state.aH = this.state.bx & ~this.state.k;
        this.state.bK = this.state.I | this.state.c;
        this.state.bj = this.state.bK | this.state.k;
        this.state.bD = this.state.bK & ~this.state.c;
        this.state.aK = this.state.A & ~this.state.bD;
        this.state.aL = this.state.A & ~this.state.bD;
        this.state.bD = this.state.A & ~this.state.bD;
        this.state.bD = this.state.c ^ this.state.bD;
        this.state.bD = this.state.bD & ~this.state.k;
        this.state.ap = this.state.A & ~this.state.bK;
        this.state.ap = this.state.k | this.state.ap;
        this.state.bI = this.state.c & this.state.I;
        this.state.aL = this.state.bI ^ this.state.aL;
        this.state.bP = this.state.aL & ~this.state.k;
        this.state.cb = this.state.c & ~this.state.bI;
        this.state.at = this.state.A & this.state.bI;
        this.state.at = this.state.bI ^ this.state.at;
        this.state.bj = this.state.at ^ this.state.bj;
        this.state.bW &= ~this.state.I;
        this.state.bW ^= this.state.aD;
        this.state.bW = this.state.Y & ~this.state.bW;
        this.state.bW ^= this.state.aZ;
        // V absorbs bW, and bW is reused as V & an before the N block rebuilds it.
        this.state.V ^= this.state.bW;
        this.state.bW = this.state.V & this.state.an;
        this.state.aX &= ~this.state.I;
        this.state.aX ^= this.state.bH;
        this.state.aX = this.state.Y & ~this.state.aX;
        this.state.bH = this.state.I & ~this.state.c;
        this.state.aZ = this.state.A & this.state.bH;
        this.state.aZ ^= this.state.bI;
        this.state.aH ^= this.state.aZ;
        this.state.aH = this.state.aI & this.state.aH;
        this.state.aH ^= this.state.bj;
        this.state.aH &= ~this.state.bb;
        this.state.aZ = this.state.aI & this.state.aZ;
        this.state.bj = this.state.A & this.state.bH;
        this.state.bj = this.state.bK ^ this.state.bj;
        this.state.bj = this.state.bj | this.state.k;
        this.state.bj ^= this.state.aw;
        this.state.bj = this.state.aI & ~this.state.bj;
        this.state.aS = this.state.I | this.state.aS;
        this.state.aS ^= this.state.bq;
        this.state.aX ^= this.state.aS;
        // v absorbs aX; with f, aS and aX both become D & ~(f ^ v), and bq = f ^ (v & ~f), which
        // equals f | v.
        this.state.v ^= this.state.aX;
        this.state.aX = this.state.f ^ this.state.v;
        this.state.aS = this.state.D & ~this.state.aX;
        this.state.aX = this.state.D & ~this.state.aX;
        this.state.bq = this.state.v & ~this.state.f;
        this.state.bq = this.state.f ^ this.state.bq;
        this.state.aw = this.state.A & ~this.state.I;
        this.state.aw = this.state.bI ^ this.state.aw;
        this.state.bP = this.state.aw ^ this.state.bP;
        this.state.bP = this.state.aI & ~this.state.bP;
        this.state.aw = this.state.A & ~this.state.I;
        this.state.aw = this.state.c ^ this.state.aw;
        this.state.aw = this.state.aw & ~this.state.k;
        this.state.aw ^= this.state.aL;
        this.state.aw = this.state.aI & this.state.aw;
        this.state.aL = this.state.c & ~this.state.I;
        this.state.bI = this.state.A & this.state.aL;
        this.state.bI ^= this.state.I;
        this.state.bI |= this.state.k;
        this.state.bK = this.state.aL ^ this.state.A;
        this.state.aD = this.state.k & this.state.bK;
        this.state.aD = this.state.bx ^ this.state.aD;
        this.state.aD = this.state.aI & this.state.aD;
        this.state.bx = this.state.bK & ~this.state.k;
        this.state.av ^= this.state.bK;
        this.state.aw ^= this.state.av;
        this.state.aw = this.state.aw & ~this.state.bb;
        this.state.aL = this.state.A & this.state.aL;
        this.state.bI ^= this.state.aL;
        this.state.bI = this.state.aI & this.state.bI;
        this.state.aL = this.state.I ^ this.state.c;
        this.state.av = this.state.A & ~this.state.aL;
        this.state.av = this.state.bH ^ this.state.av;
        this.state.av = this.state.k & this.state.av;
        this.state.av ^= this.state.at;
        this.state.av = this.state.aI & ~this.state.av;
        this.state.bx = this.state.aL ^ this.state.bx;
        this.state.aD ^= this.state.bx;
        this.state.aD |= this.state.bb;
        this.state.bx = this.state.aL ^ this.state.k;
        this.state.bP ^= this.state.bx;
        this.state.aw ^= this.state.bP;
        // N absorbs aw. Many fields read next (an, aT, bL, bM, az) still hold F and ad pair masks
        // from above and are now combined with N, V, aj and x.
        this.state.N ^= this.state.aw;
        this.state.aw = this.state.N | this.state.F;
        this.state.aw &= ~this.state.V;
        this.state.bP = this.state.F & ~this.state.N;
        this.state.bW ^= this.state.bP;
        this.state.bW = this.state.al & ~this.state.bW;
        this.state.bP = this.state.N | this.state.F;
        this.state.bP = this.state.an ^ this.state.bP;
        this.state.bx = this.state.bP & this.state.V;
        this.state.bP = this.state.bP & this.state.V;
        this.state.at = this.state.N | this.state.F;
        this.state.at = this.state.bV ^ this.state.at;
        this.state.bH = this.state.V & ~this.state.at;
        this.state.bG = this.state.N | this.state.bG;
        this.state.bG = this.state.F ^ this.state.bG;
        // aj ^ (aj & ~N) leaves aj & N: for aj=1100 and N=1010 this is 1100 ^ 0100 = 1000.
        this.state.by = this.state.aj & ~this.state.N;
        this.state.by = this.state.aj ^ this.state.by;
        this.state.ce = this.state.by & ~this.state.F;
        this.state.aQ = this.state.by & ~this.state.x;
        this.state.aq = this.state.an & ~this.state.N;
        this.state.aq = this.state.aT ^ this.state.aq;
        this.state.bP = this.state.aq ^ this.state.bP;
        this.state.bP = this.state.al & ~this.state.bP;
        // (N | aj) ^ aj equals N & ~aj, which is copied to ay and aq and masked by F.
        this.state.aq = this.state.N | this.state.aj;
        this.state.aq = this.state.aj ^ this.state.aq;
        this.state.ay = this.state.aq & this.state.F;
        this.state.aq = this.state.aq & this.state.F;
        this.state.am = this.state.N | this.state.bL;
        this.state.aC = this.state.V | this.state.am;
        this.state.aC = this.state.at ^ this.state.aC;
        this.state.bW = this.state.aC ^ this.state.bW;
        this.state.bx = this.state.am ^ this.state.bx;
        this.state.bx = this.state.al & ~this.state.bx;
        this.state.bL = this.state.N | this.state.bL;
        this.state.bL = this.state.an ^ this.state.bL;
        this.state.bH = this.state.bL ^ this.state.bH;
        this.state.am = this.state.F & ~this.state.N;
        this.state.am = this.state.bM ^ this.state.am;
        this.state.am &= ~this.state.V;
        this.state.am ^= this.state.bL;
        this.state.am &= this.state.al;
        this.state.aC = this.state.az & ~this.state.N;
        this.state.aC ^= this.state.ad;
        this.state.aw ^= this.state.aC;
        this.state.bP = this.state.aw ^ this.state.bP;
        this.state.aw = this.state.az & ~this.state.N;
        this.state.at = this.state.N | this.state.aj;
        this.state.at = this.state.F & ~this.state.at;
        this.state.at = this.state.x | this.state.at;
        this.state.bu = this.state.N | this.state.an;
        this.state.ae = this.state.N | this.state.aT;
        this.state.ae = this.state.bV ^ this.state.ae;
        this.state.ae = this.state.V & ~this.state.ae;
        this.state.ae = this.state.bu ^ this.state.ae;
        this.state.am = this.state.ae ^ this.state.am;
        // an is rewritten as (an ^ N) & V and then XORed with ae, which here is (N | aT) ^ aT,
        // that is N & ~aT.
        this.state.an = this.state.an ^ this.state.N;
        this.state.an &= this.state.V;
        this.state.ae = this.state.N | this.state.aT;
        this.state.ae = this.state.aT ^ this.state.ae;
        this.state.an = this.state.ae ^ this.state.an;
        this.state.an &= this.state.al;
        this.state.bu = this.state.ae & ~this.state.V;
        this.state.bu = this.state.bL ^ this.state.bu;
        this.state.bx = this.state.bu ^ this.state.bx;
        this.state.az = this.state.az & ~this.state.N;
        this.state.az ^= this.state.bV;
        this.state.bV = this.state.V & ~this.state.az;
        this.state.bV = this.state.bG ^ this.state.bV;
        this.state.bG = this.state.N | this.state.ad;
        this.state.bG = this.state.V & ~this.state.bG;
        this.state.bG = this.state.aC ^ this.state.bG;
        this.state.an = this.state.bG ^ this.state.an;
        this.state.bG = this.state.N | this.state.aj;
        this.state.aC = this.state.V & ~this.state.N;
        this.state.aC = this.state.aw ^ this.state.aC;
        this.state.aC = this.state.al & ~this.state.aC;
        this.state.aC = this.state.bV ^ this.state.aC;
        this.state.bV = this.state.aj ^ this.state.N;
        this.state.ce = this.state.bV ^ this.state.ce;
        this.state.ce = this.state.x | this.state.ce;
        this.state.aT = this.state.aT ^ this.state.N;
        this.state.aT &= this.state.V;
        this.state.aT = this.state.ae ^ this.state.aT;
        this.state.aT = this.state.al & ~this.state.aT;
        this.state.aT = this.state.bH ^ this.state.aT;
        this.state.bH = this.state.bM ^ this.state.N;
        this.state.bH = this.state.V & ~this.state.bH;
        this.state.bH = this.state.az ^ this.state.bH;
        this.state.bH = this.state.al & this.state.bH;
        this.state.bM = this.state.bM & ~this.state.N;
        this.state.bM = this.state.F ^ this.state.bM;
        this.state.bM = this.state.V & ~this.state.bM;
        this.state.bH = this.state.bM ^ this.state.bH;
        this.state.bM = this.state.aj & ~this.state.N;
        this.state.bM = this.state.F | this.state.bM;
        this.state.bM = this.state.bV ^ this.state.bM;
        this.state.bM = this.state.x | this.state.bM;
        this.state.aK = this.state.aL ^ this.state.aK;
        this.state.ap = this.state.aK ^ this.state.ap;
        this.state.bj = this.state.ap ^ this.state.bj;
        this.state.ap = this.state.k & this.state.aL;
        this.state.ap = this.state.bK ^ this.state.ap;
        this.state.bI = this.state.ap ^ this.state.bI;
        this.state.aD = this.state.bI ^ this.state.aD;
        // R absorbs the aD chain; the block that follows pairs R with bF, bi, bz, f and Z, with aD
        // and bI both starting as bF & ~R.
        this.state.R = this.state.aD ^ this.state.R;
        this.state.aD = this.state.bF & ~this.state.R;
        this.state.bI = this.state.bF & ~this.state.R;
        this.state.bI = this.state.cd ^ this.state.bI;
        this.state.ap = this.state.br & this.state.bI;
        this.state.bK = this.state.bi & ~this.state.R;
        this.state.bK = this.state.br & this.state.bK;
        this.state.aK = this.state.bz & ~this.state.R;
        this.state.aK = this.state.ci ^ this.state.aK;
        this.state.aK = this.state.J & ~this.state.aK;
        this.state.az = this.state.R | this.state.f;
        this.state.az = this.state.Z ^ this.state.az;
        this.state.az = this.state.br & this.state.az;
        this.state.ae = this.state.f & ~this.state.R;
        this.state.ae = this.state.Z ^ this.state.ae;
        this.state.aw = this.state.f & ~this.state.R;
        this.state.aw = this.state.bF ^ this.state.aw;
        this.state.aw = this.state.br & this.state.aw;
        this.state.bu = this.state.f & ~this.state.R;
        this.state.bu = this.state.cd ^ this.state.bu;
        this.state.aw = this.state.bu ^ this.state.aw;
        this.state.aw = this.state.J & ~this.state.aw;
        this.state.bu = this.state.R | this.state.bi;
        this.state.bL = this.state.br & ~this.state.bu;
        this.state.ba = this.state.bz ^ this.state.R;
        this.state.bK = this.state.ba ^ this.state.bK;
        this.state.ba = this.state.bF & ~this.state.R;
        this.state.ba = this.state.f ^ this.state.ba;
        this.state.ba = this.state.ba | this.state.br;
        this.state.ba = this.state.ae ^ this.state.ba;
        this.state.bJ = this.state.bo ^ this.state.R;
        this.state.bJ = this.state.br & this.state.bJ;
        this.state.bJ = this.state.aD ^ this.state.bJ;
        this.state.bJ = this.state.J & ~this.state.bJ;
        this.state.bJ = this.state.ba ^ this.state.bJ;
        this.state.ba = this.state.R | this.state.bo;
        this.state.ba = this.state.br & this.state.ba;
        this.state.ba = this.state.bI ^ this.state.ba;
        this.state.aK = this.state.ba ^ this.state.aK;
        this.state.ba = this.state.f & ~this.state.R;
        this.state.ba = this.state.bo ^ this.state.ba;
        this.state.ba = this.state.br & ~this.state.ba;
        this.state.bz = this.state.bz & ~this.state.R;
        this.state.bz = this.state.bF ^ this.state.bz;
        this.state.bF = this.state.R | this.state.f;
        this.state.bF = this.state.bi ^ this.state.bF;
        this.state.bF = this.state.bF | this.state.br;
        this.state.bF = this.state.bu ^ this.state.bF;
        this.state.bF = this.state.J & this.state.bF;
        this.state.bF = this.state.bK ^ this.state.bF;
        this.state.bF = this.state.B & ~this.state.bF;
        this.state.cd = this.state.R | this.state.cd;
        this.state.cd = this.state.bi ^ this.state.cd;
        this.state.ap = this.state.cd ^ this.state.ap;
        this.state.cd = this.state.ci ^ this.state.R;
        this.state.bK = this.state.br & this.state.cd;
        this.state.bK = this.state.ae ^ this.state.bK;
        this.state.ae = this.state.cd ^ this.state.br;
        this.state.aw = this.state.ae ^ this.state.aw;
        this.state.bF ^= this.state.aw;
        // bF ends as this chain XOR aI rather than being XORed into another field; nothing reads
        // it again before the method returns, so the value stays in bF for the next call.
        this.state.bF = this.state.bF ^ this.state.aI;
        this.state.cd = this.state.br & ~this.state.cd;
        this.state.cd ^= this.state.bz;
        this.state.cd &= this.state.J;
        this.state.cd ^= this.state.ci;
        this.state.cd = this.state.B & ~this.state.cd;
        // f ^ (f & ~R) leaves f & R, which is folded into ba before the U update.
        this.state.ci = this.state.f & ~this.state.R;
        this.state.ci = this.state.f ^ this.state.ci;
        this.state.ba ^= this.state.ci;
        this.state.ba = this.state.J & ~this.state.ba;
        this.state.ba ^= this.state.ap;
        this.state.cd ^= this.state.ba;
        this.state.U ^= this.state.cd;
        this.state.cd = this.state.R | this.state.Z;
        this.state.cd = this.state.bi ^ this.state.cd;
        this.state.az ^= this.state.cd;
        this.state.az = this.state.J & ~this.state.az;
        this.state.az = this.state.bK ^ this.state.az;
        this.state.az = this.state.az & this.state.B;
        this.state.az = this.state.bJ ^ this.state.az;
        this.state.g = this.state.az ^ this.state.g;
        this.state.az = this.state.R | this.state.f;
        this.state.bL = this.state.az ^ this.state.bL;
        this.state.bo = this.state.bo & ~this.state.R;
        this.state.bo = this.state.J & this.state.bo;
        this.state.bo ^= this.state.bL;
        this.state.bo = this.state.B & this.state.bo;
        this.state.bo ^= this.state.aK;
        this.state.u = this.state.bo ^ this.state.u;
        this.state.aL = this.state.A & this.state.aL;
        this.state.aL = this.state.cb ^ this.state.aL;
        this.state.aZ ^= this.state.aL;
        this.state.aZ |= this.state.bb;
        this.state.aZ ^= this.state.bj;
        // T absorbs aZ, then the last masks follow: aZ = T | D, bj = (ab | T | D) ^ D, aL = (ab |
        // T) ^ T, which is ab & ~T, and cb = T & ~ab. These are the final writes of the call and
        // are what the next call starts from.
        this.state.T ^= this.state.aZ;
        this.state.aZ = this.state.T | this.state.D;
        this.state.bj = this.state.ab | this.state.aZ;
        this.state.bj ^= this.state.D;
        this.state.aL = this.state.ab | this.state.T;
        this.state.aL ^= this.state.T;
        this.state.cb = this.state.T & ~this.state.ab;
    }

    /**
     * The tag is never read, so any value, including null, behaves the same; it only makes this
     * public overload distinct from the private one-argument constructor, which does the storing.
     */
    public BitslicedCipher(zzbz state, ConstructorTag tag) {
        this(state);
    }
}
