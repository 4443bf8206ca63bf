/*
 * Runs a fixed network of bitwise AND, OR, XOR, AND-NOT and NOT steps over the integer fields of
 * one zzbz object and rewrites them in place. Every operator is bitwise, so each bit position of
 * every field is computed independently of the others. One call therefore runs as many parallel
 * copies of the same boolean circuit as a field has bits. The transform method is the only entry
 * point: it reads and writes only the held state, and many fields serve as scratch registers that
 * are overwritten and reused within the call. Results are XORed into fields that persist
 * afterwards, so each outcome also depends on the values those fields held when the call began.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbz;

/**
 * Wraps one zzbz instance and exposes its in-place circuit through the BlockTransform interface.
 * It keeps no data of its own beyond that reference, so two instances built on the same zzbz act
 * on the same fields.
 */
public final class BitslicedTransform implements BlockTransform {

    /**
     * Set once in the constructor and never reassigned. Every read and write in transform goes
     * through this object, so its fields carry values into each call and out of it.
     */
    private final zzbz state;

    /**
     * Stores the given reference without copying. A null argument is accepted here and only fails
     * later, when transform dereferences it.
     */
    private BitslicedTransform(zzbz state) {
        this.state = state;
    }


    /**
     * Runs the whole network once, top to bottom, as straight-line code with no branches or loops,
     * so it does the same work for every state. Each assignment depends on values produced by the
     * lines before it. Statements therefore cannot be reordered or merged without changing the
     * outputs.
     */
    @Override
    public final void transform(byte [] input, byte [] output) {
        // Updates the bit-sliced words of the shared state in place; the byte arrays are not used.
        zzbz state2 = this.state;

        // b is built in four steps. With low bits A=1010, ao=0110, bJ=0001, Q=1000 and bu=0011: A
        // & ao gives 0010, XOR bJ gives 0011, OR Q gives 1011, and AND-NOT bu leaves 1000.
        state2.b = state2.A & state2.ao;
        state2.b = state2.bJ ^ state2.b;
        state2.b = state2.b | state2.Q;
        state2.b = state2.b & ~state2.bu;

        // The pattern x & ~y keeps the bits of x where y is clear; for example, 1100 & ~1010 is
        // 0100. This result is XORed into bO and then into b, so b also depends on the value bO
        // had when the call began.
        state2.cv = state2.A & ~state2.e;
        state2.cv = state2.Y ^ state2.cv;
        state2.bO = state2.cv ^ state2.bO;
        state2.b = state2.bO ^ state2.b;

        // cz is read before it is written, so its incoming value decides which bits of A are
        // dropped. The chain then folds the result into bI and cs.
        state2.cz = state2.A & ~state2.cz;
        state2.cz = state2.cC ^ state2.cz;
        state2.bI = state2.cz ^ state2.bI;
        state2.cs = state2.bI ^ state2.cs;

        // bI is reused as scratch here. Its previous value has already been folded into cs, so
        // overwriting it loses nothing that later steps read.
        state2.bI = state2.A & ~state2.e;
        state2.bI = state2.ao ^ state2.bI;
        state2.aW = state2.bI ^ state2.aW;
        state2.bS = state2.aW ^ state2.bS;

        state2.aW = state2.A & ~state2.Y;
        state2.S = state2.aW ^ state2.S;
        state2.am = state2.S ^ state2.am;

        // cm absorbs cy ^ (A & bJ) before Q is applied, so the XOR into cm must stay ahead of the
        // Q step. bJ then ends as at ^ (Q & (cy ^ (A & bJ))).
        state2.bJ = state2.A & state2.bJ;
        state2.bJ = state2.cy ^ state2.bJ;
        state2.cm = state2.bJ ^ state2.cm;
        state2.bJ = state2.Q & state2.bJ;
        state2.bJ = state2.at ^ state2.bJ;

        // cE starts from its own incoming value XOR A. With cE=0110, A=0011 and Q=1111, the XOR
        // gives 0101 and Q & ~0101 leaves 1010, before bx, bu and cm are mixed in.
        state2.cE = state2.cE ^ state2.A;
        state2.cE = state2.Q & ~state2.cE;
        state2.cE = state2.bx ^ state2.cE;
        state2.cE = state2.bu | state2.cE;
        state2.cE = state2.cm ^ state2.cE;

        // This is a running XOR chain: after four steps, f equals the old f ^ aE ^ aX ^ by ^ bs.
        // The partial sums left in by, aX and aE are overwritten in the next block without being
        // read, so only f carries the chain forward.
        state2.by = state2.bs ^ state2.by;
        state2.aX = state2.by ^ state2.aX;
        state2.aE = state2.aX ^ state2.aE;
        state2.f = state2.aE ^ state2.f;

        // by works out to f & ~v, because (v | f) & ~v drops every bit set in v. aE ends as f ^
        // ((v | f) & ~L). With f=1100, v=1010 and L=0110, aE goes from 1110 to 1000 and ends as
        // 0100.
        state2.aE = state2.v | state2.f;
        state2.aX = state2.L | state2.aE;
        state2.by = state2.aE & ~state2.v;
        state2.aE = state2.aE & ~state2.L;
        state2.aE = state2.f ^ state2.aE;

        state2.bs = state2.f & state2.v;
        state2.cm = state2.L | state2.bs;
        state2.cm = state2.by ^ state2.cm;

        state2.cj = state2.cm ^ state2.cj;
        // (L | bs) ^ bs equals L & ~bs, so by keeps the bits of L outside f & v. cy first becomes
        // bs & L, through bs ^ (bs & ~L), and then D & ~cy clears those bits from D.
        state2.by = state2.L | state2.bs;
        state2.by = state2.bs ^ state2.by;
        state2.bx = state2.bs & ~state2.L;
        state2.at = state2.L | state2.bs;
        state2.at = state2.D & state2.at;
        state2.cy = state2.bs & ~state2.L;
        state2.cy = state2.bs ^ state2.cy;
        state2.cy = state2.D & ~state2.cy;
        // bs is reassigned to bY & ~f. Its old value, f & v, was last needed by the cy steps
        // above, so this overwrite must stay after them.
        state2.bs = state2.bY & ~state2.f;
        state2.X = state2.bs ^ state2.X;
        state2.X = state2.br | state2.X;
        state2.S = state2.H & ~state2.bs;
        state2.S = state2.bs ^ state2.S;
        state2.S = state2.S & ~state2.br;
        // H & ~bs is computed into aW twice. The first copy passes through f and into X before the
        // second copy overwrites it for use further down.
        state2.aW = state2.H & ~state2.bs;
        state2.aW = state2.f ^ state2.aW;
        state2.X = state2.aW ^ state2.X;
        state2.aW = state2.H & ~state2.bs;
        state2.bI = state2.f | state2.bs;
        state2.ao = state2.bI & ~state2.br;
        state2.C = state2.bI ^ state2.C;
        state2.cz = state2.bI ^ state2.H;
        state2.bI = state2.H & state2.bI;
        state2.bI = state2.bs ^ state2.bI;
        state2.cC = state2.bI & ~state2.br;
        state2.bO = state2.H & ~state2.f;
        state2.cv = state2.br | state2.bO;
        state2.cv = state2.cz ^ state2.cv;
        state2.cv = state2.Z | state2.cv;
        // cz switches to f ^ v. aa becomes f ^ (cz & ~L) here and is rebuilt from the same cz with
        // v in place of f shortly after, so cz must not change in between.
        state2.cz = state2.f ^ state2.v;
        state2.aa = state2.cz & ~state2.L;
        state2.aa = state2.f ^ state2.aa;
        state2.ck = state2.D & ~state2.cz;
        state2.ck = state2.aE ^ state2.ck;
        state2.ck = state2.aG & ~state2.ck;
        state2.aX = state2.cz ^ state2.aX;
        state2.aX = state2.D & ~state2.aX;
        state2.aX = state2.aa ^ state2.aX;
        state2.aa = state2.cz & ~state2.L;
        state2.aa = state2.v ^ state2.aa;
        state2.aE = state2.D & ~state2.aa;
        state2.aE = state2.f ^ state2.aE;
        state2.aE = state2.aG & state2.aE;
        state2.aE = state2.cj ^ state2.aE;
        state2.aa = state2.D & ~state2.aa;
        state2.aa = state2.by ^ state2.aa;
        state2.aa = state2.aG & ~state2.aa;
        state2.by = state2.D & ~state2.cz;
        state2.by = state2.cm ^ state2.by;
        state2.by = state2.aG & state2.by;
        state2.by = state2.aX ^ state2.by;
        // aX and the new by split by on br: aX = br | by, while by keeps only by & br. aX must
        // read by before it is narrowed.
        state2.aX = state2.br | state2.by;
        state2.by = state2.by & state2.br;
        state2.bx = state2.cz ^ state2.bx;
        state2.cy = state2.bx ^ state2.cy;
        state2.ck = state2.cy ^ state2.ck;
        state2.cy = state2.br | state2.ck;
        state2.cy = state2.aE ^ state2.cy;
        // be absorbs the XOR and keeps it after the call. cy is then reused for aP ^ be, a value
        // that stays untouched until the cg chain far below reads it.
        state2.be = state2.cy ^ state2.be;
        state2.cy = state2.aP ^ state2.be;
        state2.ck = state2.br & state2.ck;
        state2.ck = state2.aE ^ state2.ck;
        // ci is updated by XOR and then acts as a mask. bp, bB, g, cr, ag and aF are all formed
        // from ci or its complement in the block that follows.
        state2.ci = state2.ck ^ state2.ci;
        state2.bp = state2.ci & state2.bp;
        state2.bp = state2.bB ^ state2.bp;
        state2.P = state2.bp ^ state2.P;

        state2.bp = state2.ci ^ state2.M;
        state2.bB = state2.M & state2.ci;
        // g = ci & ~g reads g's incoming value. g is overwritten with M & ~ci only after aG has
        // absorbed the result.
        state2.g = state2.ci & ~state2.g;
        state2.g = state2.cr ^ state2.g;
        state2.aG = state2.g ^ state2.aG;
        state2.g = state2.M & ~state2.ci;
        state2.cr = state2.M & ~state2.ci;
        state2.ag = state2.ci & ~state2.ag;
        state2.ag = state2.cq ^ state2.ag;
        state2.F = state2.ag ^ state2.F;
        state2.ag = state2.M & state2.ci;
        state2.aF = state2.aF & ~state2.ci;
        state2.aF = state2.cq ^ state2.aF;
        state2.aF = state2.aF ^ state2.bY;
        state2.at = state2.bx ^ state2.at;
        state2.aa = state2.at ^ state2.aa;
        state2.aX = state2.aa ^ state2.aX;
        state2.I = state2.aX ^ state2.I;
        state2.bS = state2.I & state2.bS;
        state2.bS = state2.aq ^ state2.bS;
        state2.cf = state2.bS ^ state2.cf;
        state2.cs = state2.I & state2.cs;
        state2.cs = state2.cE ^ state2.cs;
        state2.h = state2.cs ^ state2.h;
        state2.am = state2.I & ~state2.am;
        state2.am = state2.aw ^ state2.am;
        state2.V = state2.am ^ state2.V;
        // Four copies of V & F are kept, in am, aw, cs and cE, because each is later XORed with a
        // different term (bZ, cl, aW and N) before use. A single shared field would be changed by
        // the first of those updates before the others read it.
        state2.am = state2.V & state2.F;
        state2.aw = state2.V & state2.F;
        state2.cs = state2.V & state2.F;
        state2.cE = state2.V & state2.F;
        state2.bJ = state2.I & ~state2.bJ;
        state2.bJ = state2.b ^ state2.bJ;
        // v is updated here, and bJ on the next line reads the new v, so the two steps cannot
        // swap.
        state2.v = state2.bJ ^ state2.v;
        state2.bJ = state2.aG | state2.v;
        state2.by = state2.aa ^ state2.by;
        state2.bT = state2.by ^ state2.bT;
        // bT, freshly updated, is the selector for the block that follows. Most fields here are
        // formed as x & bT or bT & ~x and then masked by c or its complement.
        state2.bk = state2.bk & state2.bT;
        state2.bk = state2.cp ^ state2.bk;
        state2.ai = state2.ai & state2.bT;
        state2.ai = state2.aT ^ state2.ai;
        state2.ai = state2.ai & ~state2.c;
        state2.ai = state2.bk ^ state2.ai;
        state2.bk = state2.bT & ~state2.aD;
        state2.bk = state2.ct ^ state2.bk;
        state2.bk = state2.bk | state2.c;
        state2.ct = state2.bT & ~state2.bM;
        state2.ct = state2.t ^ state2.ct;
        state2.ct = state2.ct | state2.c;
        // aQ = bT & ~aQ reads aQ's incoming value, and ai, ae, cl, aY, cB and bG are treated the
        // same way. The values these fields hold at call entry therefore matter.
        state2.aQ = state2.bT & ~state2.aQ;
        state2.aQ = state2.bM ^ state2.aQ;
        state2.aQ = state2.c & state2.aQ;
        state2.ae = state2.ae & state2.bT;
        state2.ae = state2.O ^ state2.ae;
        state2.cp = state2.bT | state2.cp;
        state2.cp = state2.aD ^ state2.cp;
        state2.bk = state2.cp ^ state2.bk;
        state2.aQ = state2.cp ^ state2.aQ;
        state2.aY = state2.aY ^ state2.bT;
        state2.ct = state2.aY ^ state2.ct;
        state2.cl = state2.bT & state2.cl;
        state2.cl = state2.aT ^ state2.cl;
        state2.cl = state2.cl | state2.c;
        state2.cl = state2.ae ^ state2.cl;
        state2.ae = state2.t & ~state2.bT;
        state2.ae = state2.c | state2.ae;
        state2.aT = state2.bT & ~state2.aT;
        state2.aT = state2.aR ^ state2.aT;
        state2.ae = state2.aT ^ state2.ae;
        state2.aT = state2.bT & ~state2.y;
        state2.aT = state2.au ^ state2.aT;
        state2.aT = state2.aT & ~state2.c;
        state2.t = state2.t ^ state2.bT;
        state2.aT = state2.t ^ state2.aT;
        state2.bG = state2.bT & ~state2.bG;
        state2.bG = state2.cc ^ state2.bG;
        state2.bG = state2.c | state2.bG;
        state2.cB = state2.bT & state2.cB;
        state2.cB = state2.cD ^ state2.cB;
        state2.bG = state2.cB ^ state2.bG;
        // cB and cD start from the same value, H & ~f. cB is kept for later, while cD is
        // immediately narrowed by br and Z.
        state2.cB = state2.H & ~state2.f;
        state2.cD = state2.H & ~state2.f;
        state2.cD = state2.bs ^ state2.cD;
        state2.cD = state2.cD & ~state2.br;
        // cc first holds bY | f so that t, au and bs can all be built from H & ~cc. Only after
        // those three is cc reset to bY & f, which later blocks read.
        state2.cc = state2.bY | state2.f;
        state2.t = state2.H & ~state2.cc;
        state2.au = state2.H & ~state2.cc;
        state2.au = state2.bs ^ state2.au;
        state2.bs = state2.H & ~state2.cc;
        state2.bs = state2.cc ^ state2.bs;
        state2.cc = state2.bY & state2.f;
        state2.aR = state2.f & ~state2.bY;
        state2.cD = state2.aR ^ state2.cD;
        state2.cD = state2.Z | state2.cD;
        state2.cD = state2.X ^ state2.cD;
        state2.X = state2.H & ~state2.aR;
        state2.X = state2.aR ^ state2.X;
        state2.X = state2.br & ~state2.X;
        state2.X = state2.bO ^ state2.X;
        state2.X = state2.Z | state2.X;
        // bO = f & ~aR equals f & bY, because aR holds f & ~bY. With f=1100 and bY=1010, aR is
        // 0100 and bO is 1000.
        state2.bO = state2.f & ~state2.aR;
        state2.aY = state2.br | state2.bO;
        state2.aN = state2.bO ^ state2.aN;
        state2.cv = state2.aN ^ state2.cv;
        state2.aN = state2.H & state2.aR;
        state2.aN = state2.aR ^ state2.aN;
        state2.cp = state2.aN & state2.br;
        state2.cp = state2.bO ^ state2.cp;
        state2.cp = state2.Z | state2.cp;
        state2.ao = state2.aN ^ state2.ao;
        state2.ao = state2.Z | state2.ao;
        state2.bO = state2.br | state2.aN;
        state2.bO = state2.bI ^ state2.bO;
        state2.cp = state2.bO ^ state2.cp;
        state2.aY = state2.aN ^ state2.aY;
        state2.aY = state2.aY & ~state2.Z;
        state2.aN = state2.bY ^ state2.f;
        state2.aW = state2.aN ^ state2.aW;
        state2.aW = state2.aW & ~state2.br;
        state2.aW = state2.bs ^ state2.aW;
        state2.aY = state2.aW ^ state2.aY;
        state2.aY = state2.bt & ~state2.aY;
        state2.aY = state2.cp ^ state2.aY;
        // bF takes the XOR result and, together with k, A and I, drives the block below. The
        // combinations k ^ bF, k & ~bF and k | bF are each stored in a field and reused.
        state2.bF = state2.aY ^ state2.bF;
        state2.aY = state2.A & state2.bF;
        state2.aY = state2.aY & ~state2.I;
        state2.aY = state2.bb | state2.aY;
        state2.cp = state2.k ^ state2.bF;
        state2.aW = state2.A & state2.cp;
        state2.bs = state2.cp ^ state2.A;
        state2.bO = state2.k & ~state2.bF;
        state2.bI = state2.A & state2.bO;
        state2.bI = state2.k ^ state2.bI;
        state2.aD = state2.bI | state2.I;
        state2.aD = state2.k ^ state2.aD;
        state2.aD = state2.bb | state2.aD;
        state2.bM = state2.A & state2.bO;
        state2.by = state2.I & ~state2.bM;
        state2.by = state2.k ^ state2.by;
        state2.aa = state2.I & ~state2.bM;
        state2.aa = state2.cp ^ state2.aa;
        state2.bM = state2.I & state2.bM;
        state2.bM = state2.A ^ state2.bM;
        state2.bM = state2.bM & ~state2.bb;
        state2.bM = state2.aa ^ state2.bM;
        state2.aa = state2.A & ~state2.bO;
        state2.aa = state2.bF ^ state2.aa;
        state2.b = state2.A & ~state2.bF;
        state2.b = state2.bF ^ state2.b;
        state2.bS = state2.b & ~state2.I;
        state2.bS = state2.A ^ state2.bS;
        state2.bS = state2.bb | state2.bS;
        state2.b = state2.b & ~state2.I;
        state2.ct = state2.bF & ~state2.ct;
        state2.ct = state2.aQ ^ state2.ct;
        // L changes here, and the next six fields compare it with h. aq and aX both end as L & ~h,
        // because L & ~(h & L) drops the same bits. bx equals cq, because (h | L) & ~L is h & ~L.
        state2.L = state2.ct ^ state2.L;
        state2.ct = state2.h ^ state2.L;
        state2.aQ = state2.h & state2.L;
        state2.aq = state2.L & ~state2.aQ;
        state2.aX = state2.L & ~state2.h;
        state2.at = state2.h | state2.L;
        state2.bx = state2.at & ~state2.L;
        state2.cq = state2.h & ~state2.L;
        state2.cl = state2.bF & ~state2.cl;
        state2.cl = state2.bk ^ state2.cl;
        state2.aL = state2.cl ^ state2.aL;
        state2.cl = state2.bF & state2.k;
        state2.cl = state2.A & state2.cl;
        state2.cl = state2.bO ^ state2.cl;
        state2.cl = state2.I & state2.cl;
        state2.bk = state2.k | state2.bF;
        state2.ck = state2.A & ~state2.bk;
        state2.ck = state2.bO ^ state2.ck;
        state2.ck = state2.ck & ~state2.I;
        state2.bO = state2.bk ^ state2.A;
        state2.cl = state2.bO ^ state2.cl;
        state2.aD = state2.cl ^ state2.aD;
        state2.aW = state2.bk ^ state2.aW;
        state2.aW = state2.aW | state2.I;
        state2.aW = state2.bI ^ state2.aW;
        state2.ai = state2.bF & ~state2.ai;
        state2.ai = state2.bG ^ state2.ai;
        state2.ap = state2.ai ^ state2.ap;
        state2.ai = state2.A & ~state2.bF;
        state2.ai = state2.I & ~state2.ai;
        state2.bG = state2.A & state2.bF;
        state2.bG = state2.cp ^ state2.bG;
        state2.bG = state2.bG | state2.I;
        state2.bG = state2.k ^ state2.bG;
        state2.bG = state2.bG & ~state2.bb;
        state2.bG = state2.aW ^ state2.bG;
        state2.bG = state2.c & ~state2.bG;
        state2.bG = state2.aD ^ state2.bG;
        state2.bE = state2.bG ^ state2.bE;
        state2.aT = state2.bF & ~state2.aT;
        state2.aT = state2.ae ^ state2.aT;
        state2.p = state2.aT ^ state2.p;
        state2.aT = state2.bF & ~state2.k;
        state2.ae = state2.bF & ~state2.aT;
        state2.ae = state2.I & ~state2.ae;
        state2.ae = state2.bb | state2.ae;
        state2.ae = state2.by ^ state2.ae;
        state2.ae = state2.c & ~state2.ae;
        state2.b = state2.aT ^ state2.b;
        state2.b = state2.bb | state2.b;
        state2.b = state2.ck ^ state2.b;
        state2.b = state2.c & state2.b;
        state2.b = state2.bM ^ state2.b;
        // N takes its update here. F, V, h and aL are then combined with N in many shapes, and
        // fields such as cz, cm, cj and aW hold parts that are recombined further down. Each name
        // is valid only until its next assignment.
        state2.N = state2.b ^ state2.N;
        state2.b = state2.N & state2.F;
        state2.bM = state2.V & state2.b;
        state2.bM = state2.N ^ state2.bM;
        state2.bM = state2.aL & ~state2.bM;
        state2.ck = state2.V & state2.b;
        state2.by = state2.V & ~state2.N;
        state2.by = state2.F ^ state2.by;
        state2.by = state2.by | state2.aL;
        state2.bG = state2.N & state2.h;
        state2.aD = state2.h & ~state2.bG;
        state2.cE = state2.N ^ state2.cE;
        state2.aW = state2.V & ~state2.N;
        state2.cp = state2.N & ~state2.h;
        state2.cl = state2.F ^ state2.N;
        state2.bO = state2.V & ~state2.cl;
        state2.bO = state2.F ^ state2.bO;
        state2.bO = state2.aL & state2.bO;
        state2.bO = state2.N ^ state2.bO;
        state2.aE = state2.V & ~state2.cl;
        state2.aE = state2.b ^ state2.aE;
        state2.aE = state2.aE & ~state2.aL;
        state2.cz = state2.V & state2.cl;
        state2.cm = state2.V & state2.cl;
        state2.aw = state2.cl ^ state2.aw;
        state2.aw = state2.aw & ~state2.aL;
        state2.cj = state2.V & ~state2.cl;
        state2.cu = state2.N & state2.p;
        state2.cA = state2.F | state2.N;
        state2.aW = state2.cA ^ state2.aW;
        state2.bh = state2.aW | state2.aL;
        state2.bh = state2.cm ^ state2.bh;
        state2.bM = state2.aW ^ state2.bM;

        state2.cA = state2.V & ~state2.cA;
        state2.cA = state2.b ^ state2.cA;
        state2.aw = state2.cA ^ state2.aw;
        state2.cA = state2.aL & state2.cA;

        // b is reused for h & ~N. Its previous value, N & F, has already been read by the ck, bM
        // and cA steps above.
        state2.b = state2.h & ~state2.N;
        state2.aW = state2.F & ~state2.N;
        state2.cz = state2.aW ^ state2.cz;

        state2.by = state2.cz ^ state2.by;

        state2.cz = state2.aW | state2.aL;
        state2.cw = state2.V & ~state2.aW;
        state2.cs = state2.aW ^ state2.cs;
        state2.aV = state2.cs & ~state2.aL;
        state2.aV = state2.cE ^ state2.aV;
        state2.cs = state2.cs & ~state2.aL;
        state2.cs = state2.F ^ state2.cs;
        state2.aW = state2.aW | state2.N;
        state2.ch = state2.V & state2.aW;
        state2.ch = state2.ch & ~state2.aL;
        state2.cj = state2.aW ^ state2.cj;
        state2.cj = state2.aL & state2.cj;
        state2.cj = state2.cm ^ state2.cj;
        state2.cm = state2.V & state2.aW;
        state2.cm = state2.aW ^ state2.cm;
        state2.cm = state2.cm & ~state2.aL;
        state2.cm = state2.cE ^ state2.cm;
        state2.cE = state2.N | state2.h;
        state2.aW = state2.cE & ~state2.h;
        state2.bj = state2.p | state2.aW;
        state2.bZ = state2.N & ~state2.F;
        state2.ck = state2.bZ ^ state2.ck;
        state2.cA = state2.ck ^ state2.cA;

        state2.ck = state2.ck & ~state2.aL;
        state2.ck = state2.N ^ state2.ck;

        state2.cw = state2.bZ ^ state2.cw;
        state2.cz = state2.cw ^ state2.cz;
        state2.cw = state2.V & state2.bZ;
        state2.cw = state2.cl ^ state2.cw;

        state2.ch = state2.cw ^ state2.ch;
        state2.am = state2.bZ ^ state2.am;
        state2.cw = state2.am & ~state2.aL;
        state2.cw = state2.bZ ^ state2.cw;
        state2.am = state2.am & ~state2.aL;
        state2.am = state2.V ^ state2.am;
        // bZ is overwritten with N ^ h only after every use of its earlier value, N & ~F, in the
        // cw, ch and am chains.
        state2.bZ = state2.N ^ state2.h;
        state2.cl = state2.A & state2.aT;
        state2.ai = state2.cl ^ state2.ai;
        state2.ai = state2.ai & ~state2.bb;

        state2.cl = state2.I & ~state2.aT;
        state2.cl = state2.bs ^ state2.cl;
        state2.ai = state2.cl ^ state2.ai;
        state2.ae = state2.ai ^ state2.ae;

        state2.ae = state2.ae ^ state2.H;

        state2.aT = state2.A & ~state2.aT;
        state2.aT = state2.bk ^ state2.aT;
        state2.bk = state2.I & ~state2.aT;
        state2.bk = state2.aa ^ state2.bk;
        state2.bS = state2.bk ^ state2.bS;
        state2.bS = state2.c & ~state2.bS;
        state2.aT = state2.I & state2.aT;
        state2.aT = state2.bI ^ state2.aT;
        state2.aY = state2.aT ^ state2.aY;
        state2.bS = state2.aY ^ state2.bS;
        // T is updated by XOR. bS and aY then both start from h & T, each kept in its own field
        // because they go into different chains.
        state2.T = state2.bS ^ state2.T;
        state2.bS = state2.h & state2.T;
        state2.aY = state2.h & state2.T;
        state2.bx = state2.T & ~state2.bx;
        state2.t = state2.aN ^ state2.t;
        state2.cC = state2.t ^ state2.cC;
        state2.cB = state2.aN ^ state2.cB;
        state2.S = state2.cB ^ state2.S;
        state2.X = state2.S ^ state2.X;
        state2.S = state2.H & ~state2.aN;
        state2.S = state2.bY ^ state2.S;
        state2.S = state2.S & ~state2.Z;
        state2.S = state2.au ^ state2.S;

        state2.S = state2.bt & ~state2.S;
        state2.S = state2.X ^ state2.S;
        state2.u = state2.S ^ state2.u;
        // S reduces to u & ~e, because (e | u) & ~e removes every bit of e. With u=1100 and
        // e=0110, it gives 1000.
        state2.S = state2.e | state2.u;
        state2.S = state2.S & ~state2.e;

        state2.X = state2.K | state2.S;
        state2.X = state2.e ^ state2.X;
        // au, bY and cB all start as K | S but go separate ways. Each must be taken before S is
        // reassigned below.
        state2.au = state2.K | state2.S;
        state2.bY = state2.K | state2.S;
        state2.cB = state2.K | state2.S;
        state2.t = state2.e & ~state2.u;
        state2.t = state2.t & ~state2.K;
        state2.t = state2.S ^ state2.t;
        state2.t = state2.bK & ~state2.t;
        // With S = u & e, aT = e & ~S leaves e & ~u. S is then reused for u & ~e.
        state2.S = state2.u & state2.e;
        state2.aT = state2.e & ~state2.S;
        state2.bI = state2.K | state2.aT;
        state2.bI = state2.S ^ state2.bI;
        state2.S = state2.u & ~state2.e;
        state2.au = state2.S ^ state2.au;

        state2.au = state2.bK & ~state2.au;
        state2.bk = state2.S & ~state2.K;
        state2.bk = state2.bK & ~state2.bk;
        state2.S = state2.S & ~state2.K;
        state2.S = state2.aT ^ state2.S;
        state2.au = state2.S ^ state2.au;
        state2.bk = state2.S ^ state2.bk;
        state2.S = state2.bK & state2.u;
        state2.aT = state2.u ^ state2.e;
        state2.bY = state2.aT ^ state2.bY;
        state2.S = state2.bY ^ state2.S;
        state2.bY = state2.bK & state2.aT;
        state2.bY = state2.X ^ state2.bY;
        state2.bY = state2.bY & state2.m;
        state2.X = state2.K | state2.aT;
        state2.X = state2.u ^ state2.X;
        state2.t = state2.X ^ state2.t;
        state2.bY = state2.t ^ state2.bY;
        // t and bY split on bu: t takes bu & ~bY, and bY keeps bY & ~bu. t must read bY before bY
        // is narrowed.
        state2.t = state2.bu & ~state2.bY;
        state2.bY = state2.bY & ~state2.bu;
        state2.X = state2.K | state2.aT;
        state2.X = state2.e ^ state2.X;
        state2.aa = state2.bK & ~state2.X;
        state2.aa = state2.cB ^ state2.aa;
        state2.aa = state2.m & state2.aa;
        state2.aa = state2.au ^ state2.aa;
        state2.t = state2.aa ^ state2.t;
        // al is updated, and eight chains then each combine al with a value prepared earlier,
        // through al & x or al & ~x, before a final XOR.
        state2.al = state2.t ^ state2.al;
        state2.cw = state2.al & state2.cw;
        state2.cw = state2.ck ^ state2.cw;
        state2.bM = state2.al & state2.bM;
        state2.bM = state2.cz ^ state2.bM;
        state2.aV = state2.al & ~state2.aV;
        state2.aV = state2.cm ^ state2.aV;
        state2.cs = state2.al & ~state2.cs;
        state2.cs = state2.ch ^ state2.cs;
        state2.aE = state2.al & ~state2.aE;
        state2.aE = state2.aw ^ state2.aE;
        state2.bh = state2.al & state2.bh;
        state2.bh = state2.cj ^ state2.bh;
        state2.cA = state2.al & ~state2.cA;
        state2.cA = state2.by ^ state2.cA;
        state2.am = state2.al & state2.am;
        state2.am = state2.bO ^ state2.am;
        state2.bY = state2.aa ^ state2.bY;
        state2.ab = state2.bY ^ state2.ab;
        state2.X = state2.bK & ~state2.X;
        state2.X = state2.e ^ state2.X;
        state2.X = state2.m & ~state2.X;
        state2.X = state2.S ^ state2.X;
        state2.aT = state2.bK & state2.aT;
        state2.aT = state2.bI ^ state2.aT;
        state2.aT = state2.m & state2.aT;
        state2.aT = state2.bk ^ state2.aT;
        state2.bk = state2.bu & ~state2.aT;
        state2.bk = state2.X ^ state2.bk;
        state2.l = state2.bk ^ state2.l;
        // bk reduces to l | P, because (l & ~P) ^ P adds P back. S becomes P & ~l, through (l & P)
        // ^ P. With l=1100 and P=1010, bk is 1110 and S is 0010.
        state2.bk = state2.l & ~state2.P;
        state2.bk = state2.P ^ state2.bk;
        state2.bI = state2.l & state2.P;
        state2.S = state2.l & state2.P;
        state2.S = state2.P ^ state2.S;
        state2.bY = state2.S & ~state2.bE;
        state2.bY = state2.bI ^ state2.bY;
        state2.S = state2.S & ~state2.bE;
        state2.bI = state2.l & ~state2.P;
        state2.aT = state2.aT & ~state2.bu;
        state2.aT = state2.X ^ state2.aT;
        // aT picks up bt before it is paired with aF. The fields X, aa, bO, aw, ch and cm below
        // are all AND, OR or XOR mixes of these two.
        state2.aT = state2.aT ^ state2.bt;
        state2.X = state2.aT & ~state2.aF;
        state2.aa = state2.X | state2.aF;
        state2.bO = state2.aT | state2.aF;
        state2.by = state2.ap | state2.bO;
        state2.cj = state2.ap | state2.bO;
        state2.aw = state2.aT ^ state2.aF;
        state2.ch = state2.aF & state2.aT;
        state2.cm = state2.aF & ~state2.aT;
        state2.cj = state2.cm ^ state2.cj;
        state2.cz = state2.aF & ~state2.cm;
        state2.ck = state2.H & state2.aN;
        state2.ck = state2.cc ^ state2.ck;
        state2.bv = state2.ck ^ state2.bv;

        state2.bv = state2.bv & ~state2.Z;
        state2.bv = state2.cC ^ state2.bv;

        state2.bv = state2.bt & state2.bv;
        state2.bv = state2.cD ^ state2.bv;
        // bC is updated here, and most of the following fields are formed by masking with bC or
        // its complement.
        state2.bC = state2.bv ^ state2.bC;

        state2.bv = state2.a ^ state2.bC;
        state2.cD = state2.K | state2.bC;
        state2.cC = state2.bC & ~state2.W;
        state2.cC = state2.bL ^ state2.cC;
        state2.cC = state2.E | state2.cC;
        state2.ck = state2.ba & ~state2.bC;
        state2.ck = state2.cF ^ state2.ck;
        state2.ck = state2.E | state2.ck;
        state2.ca = state2.bC & ~state2.ca;
        state2.ca = state2.d ^ state2.ca;
        state2.cC = state2.ca ^ state2.cC;
        state2.ca = state2.bC & state2.o;
        state2.ca = state2.s ^ state2.ca;
        state2.ca = state2.E | state2.ca;
        state2.ca = state2.bv ^ state2.ca;
        state2.bL = state2.bC & ~state2.bL;
        state2.bL = state2.W ^ state2.bL;
        state2.bL = state2.E | state2.bL;
        // W = (bC & ba) ^ ba equals ba & ~bC. For example, ba=1100 and bC=1010 give 1000.
        state2.W = state2.bC & state2.ba;
        state2.W = state2.ba ^ state2.W;
        state2.bv = state2.W & ~state2.E;
        state2.bv = state2.W ^ state2.bv;
        state2.bv = state2.bv | state2.M;
        state2.W = state2.bC & ~state2.aP;
        state2.s = state2.be & state2.W;
        state2.d = state2.W ^ state2.be;
        state2.d = state2.d & state2.K;
        state2.d = state2.d & ~state2.cF;
        state2.cc = state2.W & state2.K;
        state2.cg = state2.bC & ~state2.cg;
        state2.cg = state2.bH ^ state2.cg;
        state2.r = state2.cg ^ state2.r;
        state2.bv = state2.r ^ state2.bv;
        // bi is updated by XOR, and bv is immediately reused for P ^ bi. The steps after this
        // compare l, P and bi in many shapes.
        state2.bi = state2.bv ^ state2.bi;
        state2.bv = state2.P ^ state2.bi;
        state2.r = state2.bv ^ state2.l;
        state2.r = state2.r | state2.bE;
        state2.cg = state2.l & ~state2.bv;
        state2.bH = state2.l & ~state2.bv;
        state2.bH = state2.bv ^ state2.bH;
        state2.bH = state2.bH | state2.bE;
        state2.t = state2.bi & ~state2.P;
        state2.bI = state2.t ^ state2.bI;
        state2.bI = state2.bE & state2.bI;
        state2.bI = state2.bk ^ state2.bI;
        state2.au = state2.bi & ~state2.t;
        state2.au = state2.l & ~state2.au;
        state2.au = state2.t ^ state2.au;
        state2.au = state2.au | state2.bE;
        state2.cB = state2.l & state2.t;
        state2.cB = state2.cB & ~state2.bE;
        state2.ai = state2.t & ~state2.bE;
        state2.ai = state2.l ^ state2.ai;
        state2.cl = state2.t ^ state2.l;
        state2.bs = state2.cl | state2.bE;
        state2.bs = state2.bk ^ state2.bs;
        state2.bk = state2.l & ~state2.t;
        state2.bk = state2.bv ^ state2.bk;
        state2.bv = state2.bk | state2.bE;
        state2.bk = state2.bk ^ state2.bE;
        state2.i = state2.P & ~state2.bi;
        state2.cg = state2.i ^ state2.cg;
        state2.S = state2.cg ^ state2.S;

        state2.cg = state2.bi | state2.i;
        state2.aH = state2.l & state2.cg;
        state2.aH = state2.i ^ state2.aH;
        state2.cx = state2.bE & state2.cg;
        state2.cx = state2.cl ^ state2.cx;
        state2.cl = state2.l & state2.cg;
        state2.cl = state2.t ^ state2.cl;
        state2.cl = state2.cl ^ state2.bE;
        state2.ce = state2.l & state2.cg;
        state2.ce = state2.bi ^ state2.ce;
        state2.ce = state2.ce | state2.bE;
        state2.i = state2.l & state2.i;
        state2.i = state2.t ^ state2.i;
        state2.ce = state2.i ^ state2.ce;
        state2.i = state2.l & state2.bi;
        state2.au = state2.i ^ state2.au;
        state2.i = state2.l & state2.bi;
        state2.t = state2.P & state2.bi;
        state2.i = state2.t ^ state2.i;
        state2.bH = state2.i ^ state2.bH;
        state2.t = state2.t ^ state2.l;
        state2.bv = state2.t ^ state2.bv;
        state2.t = state2.bi | state2.P;
        state2.t = state2.l & ~state2.t;
        state2.t = state2.cg ^ state2.t;
        state2.t = state2.t & ~state2.bE;
        state2.t = state2.aH ^ state2.t;
        state2.aS = state2.bC & ~state2.aS;
        state2.aS = state2.aU ^ state2.aS;
        state2.aS = state2.aS & ~state2.E;
        state2.aU = state2.aP ^ state2.bC;
        state2.cc = state2.aU ^ state2.cc;
        state2.cc = state2.cF | state2.cc;
        // The two products share the factor bC, so aH becomes bC & (be ^ aP) before it is OR-ed
        // with K.
        state2.aH = state2.be & state2.bC;
        state2.cg = state2.aP & state2.bC;
        state2.aH = state2.cg ^ state2.aH;
        state2.aH = state2.K | state2.aH;
        state2.i = state2.be & ~state2.cg;
        state2.i = state2.cg ^ state2.i;
        state2.i = state2.i & ~state2.cF;
        state2.bX = state2.be & ~state2.cg;
        state2.bX = state2.W ^ state2.bX;
        state2.bX = state2.bX & ~state2.K;
        state2.bD = state2.be & ~state2.cg;
        state2.bD = state2.bC ^ state2.bD;
        state2.bX = state2.bD ^ state2.bX;
        state2.d = state2.bX ^ state2.d;
        state2.d = state2.bK | state2.d;
        state2.bX = state2.be & state2.cg;
        state2.bX = state2.W ^ state2.bX;
        state2.bX = state2.bX & ~state2.K;
        state2.bD = state2.bC & ~state2.cg;
        state2.bD = state2.be & ~state2.bD;
        state2.bU = state2.be & state2.cg;
        state2.bU = state2.K | state2.bU;
        state2.bU = state2.aU ^ state2.bU;
        state2.i = state2.bU ^ state2.i;
        state2.d = state2.i ^ state2.d;
        // bn is updated by XOR, and bn then selects bits in most of the block that follows,
        // alongside ap, cm, aT and aF.
        state2.bn = state2.d ^ state2.bn;
        state2.aa = state2.bn & state2.aa;
        state2.aa = state2.cm ^ state2.aa;
        state2.aa = state2.ap | state2.aa;
        state2.d = state2.bn & ~state2.cm;
        state2.d = state2.cm ^ state2.d;
        state2.i = state2.ap | state2.d;
        state2.bU = state2.bn & ~state2.cm;
        state2.aU = state2.bn & state2.cm;
        state2.aU = state2.aF ^ state2.aU;
        state2.au = state2.bn & state2.au;
        state2.au = state2.bv ^ state2.au;
        state2.bv = state2.bn & state2.aT;
        state2.bv = state2.aw ^ state2.bv;
        state2.bQ = state2.ap | state2.bv;
        state2.bw = state2.ap | state2.bv;
        state2.an = state2.bn & state2.aw;
        state2.by = state2.an ^ state2.by;
        state2.an = state2.bn & state2.X;
        state2.bN = state2.bn & state2.aT;
        state2.bN = state2.bN & ~state2.ap;
        state2.bN = state2.aU ^ state2.bN;
        state2.r = state2.bn & ~state2.r;
        state2.r = state2.ai ^ state2.r;
        state2.r = state2.cf & state2.r;
        state2.X = state2.X ^ state2.bn;
        state2.X = state2.ap | state2.X;
        state2.X = state2.d ^ state2.X;
        state2.d = state2.bn & state2.cm;
        state2.d = state2.cm ^ state2.d;
        state2.d = state2.d & ~state2.ap;
        state2.ai = state2.ap & ~state2.bn;
        state2.cm = state2.bn & state2.cm;

        state2.cm = state2.aT ^ state2.cm;
        state2.cm = state2.ap | state2.cm;
        state2.aU = state2.bn & ~state2.aT;
        state2.aU = state2.aF ^ state2.aU;
        state2.aM = state2.aU & state2.ap;
        state2.aM = state2.bv ^ state2.aM;
        state2.bw = state2.aU ^ state2.bw;
        state2.ch = state2.bn & state2.ch;
        state2.ch = state2.bO ^ state2.ch;
        state2.bQ = state2.ch ^ state2.bQ;
        state2.ch = state2.bn & ~state2.aF;
        state2.ch = state2.aT ^ state2.ch;
        state2.cm = state2.ch ^ state2.cm;
        state2.ce = state2.bn & ~state2.ce;
        state2.ce = state2.t ^ state2.ce;
        state2.ch = state2.bn & ~state2.aT;
        state2.ch = state2.bO ^ state2.ch;
        state2.cB = state2.bn & ~state2.cB;
        state2.cB = state2.bk ^ state2.cB;
        state2.r = state2.cB ^ state2.r;
        state2.o = state2.r ^ state2.o;
        state2.r = state2.bn & ~state2.aw;
        state2.r = state2.cz ^ state2.r;
        state2.r = state2.ap | state2.r;
        state2.r = state2.ch ^ state2.r;
        state2.ch = state2.bn & state2.aT;
        state2.ch = state2.aT ^ state2.ch;
        state2.i = state2.ch ^ state2.i;

        state2.cl = state2.cl | state2.bn;
        state2.cl = state2.t ^ state2.cl;
        state2.bH = state2.bn & ~state2.bH;
        state2.bH = state2.bI ^ state2.bH;
        state2.bH = state2.bH & state2.cf;
        state2.bH = state2.au ^ state2.bH;
        // bb is updated here. Its incoming value was also read earlier in this call, in the bF
        // block, so that block had to run before this update.
        state2.bb = state2.bH ^ state2.bb;
        state2.S = state2.bn & state2.S;
        state2.S = state2.bY ^ state2.S;
        state2.S = state2.cf & ~state2.S;
        state2.S = state2.ce ^ state2.S;
        // S is finished by XOR with ay, and ce then holds its complement. ~ flips every bit of the
        // word, so if S is 0, ce is -1 with all bits set.
        state2.S = state2.S ^ state2.ay;

        state2.ce = ~state2.S;

        state2.bs = state2.bn & ~state2.bs;
        state2.bs = state2.cx ^ state2.bs;
        state2.bs = state2.cf & ~state2.bs;
        state2.bs = state2.cl ^ state2.bs;
        // bs is finished by XOR with K, and cl holds its complement. A word and its complement
        // always XOR to all ones.
        state2.bs = state2.bs ^ state2.K;

        state2.cl = ~state2.bs;

        state2.aw = state2.aw ^ state2.bn;
        state2.aa = state2.aw ^ state2.aa;
        state2.bR = state2.bC & state2.bR;
        state2.bR = state2.cF ^ state2.bR;
        state2.bL = state2.bR ^ state2.bL;
        state2.bL = state2.M | state2.bL;
        state2.bR = state2.be & state2.bC;
        state2.bR = state2.bC ^ state2.bR;
        state2.bR = state2.bR & ~state2.K;
        state2.bR = state2.aP ^ state2.bR;
        state2.bR = state2.cF | state2.bR;
        state2.aw = state2.be & ~state2.bC;
        state2.aw = state2.aw & ~state2.K;
        state2.a = state2.bC & ~state2.a;
        state2.a = state2.B ^ state2.a;
        state2.ck = state2.a ^ state2.ck;
        state2.bL = state2.ck ^ state2.bL;
        // Z is updated by XOR. bL and ck are then both set to Z & ~ae and diverge later.
        state2.Z = state2.bL ^ state2.Z;
        state2.bL = state2.Z & ~state2.ae;
        state2.ck = state2.Z & ~state2.ae;
        state2.av = state2.bC & ~state2.av;
        state2.av = state2.ba ^ state2.av;
        state2.av = state2.av & ~state2.E;
        state2.bA = state2.bC & ~state2.bA;
        state2.bA = state2.af ^ state2.bA;
        state2.aS = state2.bA ^ state2.aS;
        state2.aS = state2.aS & ~state2.M;
        state2.aS = state2.cC ^ state2.aS;
        state2.ad = state2.aS ^ state2.ad;
        state2.cs = state2.ad & ~state2.cs;
        state2.cs = state2.cA ^ state2.cs;
        // bu and its complement cs are stored side by side, as am and aE, and aI and cw, are
        // below. A later reader of either name sees the updated value.
        state2.bu = state2.cs ^ state2.bu;
        state2.cs = ~state2.bu;
        state2.am = state2.ad & state2.am;
        state2.am = state2.aE ^ state2.am;
        state2.am = state2.am ^ state2.cF;
        state2.aE = ~state2.am;

        state2.cw = state2.ad & ~state2.cw;
        state2.cw = state2.bh ^ state2.cw;
        state2.aI = state2.cw ^ state2.aI;
        state2.cw = ~state2.aI;

        state2.aV = state2.ad & state2.aV;
        state2.aV = state2.bM ^ state2.aV;
        // k is updated by XOR. aV is then reused as bC ^ be and, a few steps later, as aP | bC.
        state2.k = state2.aV ^ state2.k;
        state2.aV = state2.bC ^ state2.be;
        state2.aH = state2.aV ^ state2.aH;
        state2.aV = state2.aP | state2.bC;
        state2.bM = state2.be & ~state2.aV;
        state2.bM = state2.cg ^ state2.bM;
        state2.cg = state2.be & state2.aV;
        state2.cg = state2.aV ^ state2.cg;
        state2.cg = state2.K | state2.cg;
        state2.cg = state2.bM ^ state2.cg;

        state2.s = state2.aV ^ state2.s;
        state2.s = state2.s & ~state2.cF;
        state2.s = state2.cg ^ state2.s;
        state2.cg = state2.be & ~state2.aV;
        state2.cg = state2.aP ^ state2.cg;
        state2.cg = state2.cg & ~state2.K;
        state2.cg = state2.cy ^ state2.cg;
        state2.cc = state2.cg ^ state2.cc;
        state2.cg = state2.be & ~state2.aV;
        state2.cg = state2.W ^ state2.cg;
        state2.cg = state2.cg & state2.K;
        state2.cg = state2.aP ^ state2.cg;
        state2.bR = state2.cg ^ state2.bR;
        state2.bR = state2.bR | state2.bK;
        state2.bR = state2.s ^ state2.bR;

        // f is updated a second time in this call. Everything after this point reads the new f,
        // while the first update near the start is seen only through values computed before now.
        state2.f = state2.bR ^ state2.f;
        state2.bR = state2.f & ~state2.aG;
        state2.s = state2.f & ~state2.ae;
        state2.cg = state2.f & ~state2.s;
        state2.cg = state2.Z & ~state2.cg;

        state2.ck = state2.s ^ state2.ck;

        state2.W = state2.s ^ state2.Z;
        state2.cy = state2.Z & state2.s;
        state2.bM = state2.Z & state2.s;
        state2.bh = state2.f & ~state2.aG;
        state2.bh = state2.v ^ state2.bh;
        state2.cA = state2.f & ~state2.v;
        state2.aS = state2.f ^ state2.v;
        state2.cC = state2.aG | state2.aS;
        state2.bA = state2.aS & ~state2.aG;
        state2.af = state2.aG | state2.aS;
        state2.ba = state2.aS & ~state2.aG;
        state2.a = state2.Z & state2.f;
        state2.cx = state2.Z & ~state2.f;
        state2.bY = state2.aG | state2.f;
        state2.bY = state2.aS ^ state2.bY;
        state2.aS = state2.v | state2.f;
        state2.bH = state2.aG | state2.aS;
        state2.aS = state2.aS & ~state2.v;

        state2.au = state2.aG | state2.aS;
        state2.bH = state2.aS ^ state2.bH;

        state2.aS = state2.Z & state2.f;
        state2.bI = state2.Z & ~state2.f;
        state2.t = state2.ae | state2.f;
        state2.ch = state2.t ^ state2.Z;
        state2.cz = state2.Z & ~state2.t;
        state2.cz = state2.ae ^ state2.cz;
        state2.cB = state2.Z & ~state2.t;
        state2.bL = state2.t ^ state2.bL;
        state2.bL = state2.aT & ~state2.bL;
        state2.t = state2.Z & ~state2.f;
        state2.t = state2.s ^ state2.t;
        state2.bk = state2.f & state2.v;
        state2.bO = state2.v & ~state2.bk;

        state2.cC = state2.bO ^ state2.cC;
        state2.ba = state2.bO ^ state2.ba;
        state2.aU = state2.aG | state2.bO;
        state2.aU = state2.bO ^ state2.aU;

        state2.bJ = state2.bk ^ state2.bJ;
        state2.bk = state2.ae & ~state2.f;
        state2.bO = state2.Z & ~state2.bk;
        state2.cg = state2.bk ^ state2.cg;
        state2.aS = state2.bk ^ state2.aS;
        state2.bM = state2.bk ^ state2.bM;
        state2.bv = state2.bk | state2.f;
        state2.cy = state2.bv ^ state2.cy;
        state2.bO = state2.bv ^ state2.bO;
        state2.bO = state2.aT & state2.bO;
        state2.bv = state2.Z & ~state2.bk;
        state2.bv = state2.bk ^ state2.bv;
        state2.as = state2.Z & state2.bk;
        state2.as = state2.s ^ state2.as;
        state2.bI = state2.bk ^ state2.bI;
        state2.cb = state2.bk ^ state2.Z;
        state2.aK = state2.Z & state2.f;
        state2.aK = state2.ae ^ state2.aK;
        state2.aJ = state2.ae ^ state2.f;
        state2.R = state2.Z & state2.aJ;
        state2.R = state2.ae ^ state2.R;
        state2.aO = state2.aJ ^ state2.Z;
        state2.cx = state2.aJ ^ state2.cx;
        state2.aJ = state2.v & ~state2.f;
        state2.bR = state2.aJ ^ state2.bR;
        state2.ar = state2.f ^ state2.aG;
        state2.aV = state2.aV & ~state2.bC;
        // By here aV holds (aP | bC) & ~bC, which is aP & ~bC. K is OR-ed with it in place, so K's
        // incoming value still feeds this chain.
        state2.K = state2.K | state2.aV;
        state2.K = state2.bD ^ state2.K;
        state2.K = state2.K & ~state2.cF;
        state2.bD = state2.be & ~state2.bC;
        // bC ^ (be & ~bC) equals bC | be. A value XORed with the bits of another that it lacks
        // gives their OR.
        state2.bD = state2.bC ^ state2.bD;
        state2.bX = state2.bD ^ state2.bX;
        state2.K = state2.bX ^ state2.K;
        state2.K = state2.K & ~state2.bK;
        state2.K = state2.cc ^ state2.K;
        state2.bl = state2.K ^ state2.bl;
        // K, bD, bf and J all start as aL & ~bl, and bX and bo both hold bl | aL. J then becomes
        // aL & bl, because aL ^ (aL & ~bl) keeps only the bits shared with bl.
        state2.K = state2.aL & ~state2.bl;
        state2.cc = state2.aL ^ state2.bl;
        state2.bX = state2.bl | state2.aL;
        state2.bD = state2.aL & ~state2.bl;
        state2.bo = state2.bl | state2.aL;
        state2.bf = state2.aL & ~state2.bl;
        state2.J = state2.aL & ~state2.bl;
        state2.J = state2.aL ^ state2.J;
        state2.J = state2.J & state2.bi;
        state2.J = state2.bE & ~state2.J;
        state2.aA = state2.bC & ~state2.aA;
        state2.aA = state2.B ^ state2.aA;
        state2.av = state2.aA ^ state2.av;
        state2.av = state2.av | state2.M;
        state2.av = state2.ca ^ state2.av;
        // D is updated by XOR and then gates nearly every step to the end of the method.
        state2.D = state2.av ^ state2.D;
        state2.av = state2.at & ~state2.D;
        state2.av = state2.L ^ state2.av;
        state2.av = state2.T | state2.av;
        state2.ca = state2.cq & ~state2.D;
        state2.ca = state2.cq ^ state2.ca;
        state2.aA = state2.ca & ~state2.T;
        state2.cA = state2.cA & state2.D;
        state2.cA = state2.aU ^ state2.cA;
        state2.cA = state2.L & state2.cA;
        state2.B = state2.D | state2.at;
        state2.B = state2.h ^ state2.B;
        state2.B = state2.T & ~state2.B;
        state2.bA = state2.D & ~state2.bA;
        state2.bA = state2.bH ^ state2.bA;
        state2.bH = state2.aX & ~state2.D;
        state2.bV = state2.D | state2.L;
        state2.bV = state2.L ^ state2.bV;
        state2.aA = state2.bV ^ state2.aA;
        state2.bS = state2.bV ^ state2.bS;
        state2.bS = state2.ab & ~state2.bS;
        state2.bS = state2.aA ^ state2.bS;
        state2.bV = state2.bV & ~state2.T;
        state2.aA = state2.D | state2.h;
        state2.bg = state2.T & ~state2.aA;
        state2.bg = state2.aX ^ state2.bg;
        state2.bg = state2.ab & state2.bg;
        state2.n = state2.T & ~state2.aA;

        state2.n = state2.bH ^ state2.n;
        state2.bg = state2.n ^ state2.bg;
        state2.aA = state2.T & ~state2.aA;
        state2.aA = state2.L ^ state2.aA;
        state2.aA = state2.ab & ~state2.aA;
        state2.aq = state2.D | state2.aq;
        state2.aq = state2.at ^ state2.aq;
        state2.bx = state2.aq ^ state2.bx;
        state2.aA = state2.bx ^ state2.aA;
        state2.bx = state2.ct ^ state2.D;
        state2.bV = state2.bx ^ state2.bV;
        state2.cC = state2.cC & ~state2.D;
        state2.cC = state2.aU ^ state2.cC;
        state2.cC = state2.L & ~state2.cC;
        state2.aU = state2.aQ & ~state2.D;
        state2.aU = state2.cq ^ state2.aU;
        state2.aY = state2.aU ^ state2.aY;
        state2.aY = state2.ab & state2.aY;
        state2.av = state2.aU ^ state2.av;
        state2.aQ = state2.aQ & ~state2.D;
        state2.aQ = state2.T & ~state2.aQ;
        state2.aQ = state2.bx ^ state2.aQ;
        state2.bh = state2.D & state2.bh;
        state2.bh = state2.ar ^ state2.bh;
        // ar held f ^ aG for the bh step just above. It is now replaced by T | D and read once,
        // into aY.
        state2.ar = state2.T | state2.D;
        state2.aY = state2.ar ^ state2.aY;
        state2.af = state2.D | state2.af;
        state2.af = state2.aJ ^ state2.af;
        state2.af = state2.L & state2.af;
        state2.af = state2.bh ^ state2.af;
        state2.aJ = state2.D & state2.aJ;
        state2.aJ = state2.au ^ state2.aJ;
        state2.aJ = state2.L & ~state2.aJ;
        state2.aJ = state2.bA ^ state2.aJ;
        state2.bA = state2.cq & ~state2.D;
        state2.bA = state2.ct ^ state2.bA;
        state2.bA = state2.bA & ~state2.T;
        state2.bA = state2.ca ^ state2.bA;
        state2.bA = state2.ab & ~state2.bA;

        state2.bR = state2.D & state2.bR;
        state2.bR = state2.bY ^ state2.bR;

        state2.cC = state2.bR ^ state2.cC;
        state2.ba = state2.D & ~state2.ba;
        state2.ba = state2.bJ ^ state2.ba;
        state2.cA = state2.ba ^ state2.cA;
        state2.ba = state2.at & ~state2.D;
        state2.ba = state2.aX ^ state2.ba;
        state2.ba = state2.ba & ~state2.T;
        state2.ba = state2.bx ^ state2.ba;
        state2.bA = state2.ba ^ state2.bA;
        state2.ct = state2.D | state2.ct;
        state2.ct = state2.at ^ state2.ct;
        state2.B = state2.ct ^ state2.B;
        state2.B = state2.ab & ~state2.B;
        state2.B = state2.bV ^ state2.B;
        state2.bV = state2.h & ~state2.D;
        state2.bV = state2.h ^ state2.bV;
        state2.bV = state2.bV & ~state2.T;
        state2.bV = state2.D ^ state2.bV;
        state2.bV = state2.ab & state2.bV;
        state2.bV = state2.av ^ state2.bV;
        state2.cq = state2.cq & ~state2.D;
        state2.cq = state2.cq & state2.T;
        state2.cq = state2.ab & ~state2.cq;
        state2.cq = state2.aQ ^ state2.cq;
        // aQ is reused for be & aP & ~bC. Its earlier value was last read in the cq chain just
        // above.
        state2.aQ = state2.aP & ~state2.bC;
        state2.aQ = state2.be & state2.aQ;
        state2.cD = state2.aQ ^ state2.cD;
        state2.cD = state2.cF | state2.cD;
        state2.cD = state2.aV ^ state2.cD;
        state2.cD = state2.cD & ~state2.bK;
        state2.aw = state2.aQ ^ state2.aw;
        state2.aw = state2.cF | state2.aw;
        state2.aw = state2.aH ^ state2.aw;
        state2.cD = state2.aw ^ state2.cD;
        // x takes its XOR update, the last field to absorb a finished chain.
        state2.x = state2.cD ^ state2.x;
        // The final assignment leaves H & ~aN in aN. Nothing later in this method reads it, so it
        // matters only to the next reader of the state.
        state2.aN = state2.H & ~state2.aN;
    }

    /**
     * Builds the transform from the given state. The marker argument is ignored, and construction
     * simply delegates to the private constructor.
     */
    public BitslicedTransform(zzbz state, AccessMarker marker) {
        this(state);
    }

}
