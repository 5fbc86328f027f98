/*
 * Declares 468 public static final int constants in 18 groups of 26, named by case, letter and an
 * optional digit from 0 to 7, with no methods and no mutable state. Every initializer is an int
 * literal, so each field is a compile-time constant that the Java compiler copies into any class
 * that reads it, and a changed value reaches those classes only once they are recompiled. Sorted
 * by value, the groups interleave as bare lowercase, bare uppercase, lowercase 0, uppercase 0 and
 * so on up to uppercase 7. Each group ascends with its letter and no two groups' ranges overlap,
 * so no two fields share a value.
 */
package app.common;

/**
 * The class is final and has only static members, so its fields are read through the class name,
 * as in ResourceIds.resIdA0, without an instance. The fields are constant expressions, so they can
 * serve as case labels in a switch. Because all values are distinct, any mix of them can share one
 * switch without a duplicate-label compile error.
 */
public final class ResourceIds {

    // Raw resource ids, grouped by letter and digit suffix.
    // A0-Z0
    public static final int resIdA0 = 2131231814;
    /**
     * Within A0-Z0 the values rise with the letter but are not contiguous: A0 to G0 run from
     * 2131231814 to 2131231820 in steps of one, then H0 jumps to 2131231861. So resIdA0 + 7 gives
     * 2131231821, not resIdH0, and an offset from A0 is only valid inside such a run.
     */
    public static final int resIdB0 = 2131231815;
    public static final int resIdC0 = 2131231816;
    public static final int resIdD0 = 2131231817;
    public static final int resIdE0 = 2131231818;
    public static final int resIdF0 = 2131231819;
    public static final int resIdG0 = 2131231820;
    public static final int resIdH0 = 2131231861;
    public static final int resIdI0 = 2131231862;
    public static final int resIdJ0 = 2131231863;
    public static final int resIdK0 = 2131231864;
    public static final int resIdL0 = 2131231865;
    public static final int resIdM0 = 2131231906;
    public static final int resIdN0 = 2131231907;
    public static final int resIdO0 = 2131231908;
    public static final int resIdP0 = 2131231909;
    public static final int resIdQ0 = 2131231950;
    public static final int resIdR0 = 2131231951;
    public static final int resIdS0 = 2131231992;
    public static final int resIdT0 = 2131231993;
    public static final int resIdU0 = 2131232034;
    public static final int resIdV0 = 2131232035;
    public static final int resIdW0 = 2131232076;
    public static final int resIdX0 = 2131232077;
    public static final int resIdY0 = 2131232078;
    /**
     * Z0 at 2131232079 is this group's top. The next larger value in the table is resIdLowerA1 =
     * 2131232120, 41 higher. At the bottom, resIdLowerZ0 = 2131231813 sits exactly one below
     * resIdA0.
     */
    public static final int resIdZ0 = 2131232079;
    // A1-Z1
    public static final int resIdA1 = 2131232507;
    /**
     * A1-Z1 spans 2131232507 to 2131232972 and starts right after resIdLowerZ1 = 2131232506, so
     * lowercase 1 and uppercase 1 meet without a gap. Runs inside the group are short, the longest
     * being E1 through J1 at 2131232631 to 2131232636, and B1 to C1 already steps by 81.
     */
    public static final int resIdB1 = 2131232508;
    public static final int resIdC1 = 2131232589;
    public static final int resIdD1 = 2131232590;
    public static final int resIdE1 = 2131232631;
    public static final int resIdF1 = 2131232632;
    public static final int resIdG1 = 2131232633;
    public static final int resIdH1 = 2131232634;
    public static final int resIdI1 = 2131232635;
    public static final int resIdJ1 = 2131232636;
    public static final int resIdK1 = 2131232677;
    public static final int resIdL1 = 2131232678;
    public static final int resIdM1 = 2131232759;
    public static final int resIdN1 = 2131232760;
    public static final int resIdO1 = 2131232801;
    public static final int resIdP1 = 2131232842;
    public static final int resIdQ1 = 2131232843;
    public static final int resIdR1 = 2131232844;
    public static final int resIdS1 = 2131232845;
    public static final int resIdT1 = 2131232886;
    public static final int resIdU1 = 2131232927;
    public static final int resIdV1 = 2131232928;
    public static final int resIdW1 = 2131232929;
    public static final int resIdX1 = 2131232930;
    public static final int resIdY1 = 2131232971;
    public static final int resIdZ1 = 2131232972;
    // A2-Z2
    public static final int resIdA2 = 2131233439;
    /**
     * A2-Z2 spans 2131233439 to 2131233864, starting one above resIdLowerZ2 = 2131233438. Every
     * pair of letter neighbours here differs by either 1 or 41; for example, B2 = 2131233440 is
     * followed by C2 = 2131233481.
     */
    public static final int resIdB2 = 2131233440;
    public static final int resIdC2 = 2131233481;
    public static final int resIdD2 = 2131233522;
    public static final int resIdE2 = 2131233523;
    public static final int resIdF2 = 2131233524;
    public static final int resIdG2 = 2131233525;
    public static final int resIdH2 = 2131233566;
    public static final int resIdI2 = 2131233607;
    public static final int resIdJ2 = 2131233608;
    public static final int resIdK2 = 2131233609;
    public static final int resIdL2 = 2131233610;
    public static final int resIdM2 = 2131233651;
    public static final int resIdN2 = 2131233652;
    public static final int resIdO2 = 2131233693;
    public static final int resIdP2 = 2131233694;
    public static final int resIdQ2 = 2131233735;
    public static final int resIdR2 = 2131233736;
    public static final int resIdS2 = 2131233777;
    public static final int resIdT2 = 2131233778;
    public static final int resIdU2 = 2131233779;
    public static final int resIdV2 = 2131233780;
    public static final int resIdW2 = 2131233821;
    public static final int resIdX2 = 2131233822;
    public static final int resIdY2 = 2131233863;
    public static final int resIdZ2 = 2131233864;
    // A3-Z3
    public static final int resIdA3 = 2131234332;
    /**
     * A3-Z3 spans 2131234332 to 2131234757. Apart from digit 5, it is the only digit group that
     * does not start one above its lowercase twin: resIdLowerZ3 is 2131234291, 41 lower. Gaps are
     * uneven, and H3 = 2131234379 to I3 = 2131234460 is a step of 81.
     */
    public static final int resIdB3 = 2131234333;
    public static final int resIdC3 = 2131234334;
    public static final int resIdD3 = 2131234335;
    public static final int resIdE3 = 2131234336;
    public static final int resIdF3 = 2131234337;
    public static final int resIdG3 = 2131234378;
    public static final int resIdH3 = 2131234379;
    public static final int resIdI3 = 2131234460;
    public static final int resIdJ3 = 2131234461;
    public static final int resIdK3 = 2131234502;
    public static final int resIdL3 = 2131234503;
    public static final int resIdM3 = 2131234544;
    public static final int resIdN3 = 2131234545;
    public static final int resIdO3 = 2131234586;
    public static final int resIdP3 = 2131234587;
    public static final int resIdQ3 = 2131234628;
    public static final int resIdR3 = 2131234629;
    public static final int resIdS3 = 2131234630;
    public static final int resIdT3 = 2131234631;
    public static final int resIdU3 = 2131234672;
    public static final int resIdV3 = 2131234713;
    public static final int resIdW3 = 2131234714;
    public static final int resIdX3 = 2131234715;
    public static final int resIdY3 = 2131234716;
    public static final int resIdZ3 = 2131234757;
    // A4-Z4
    public static final int resIdA4 = 2131235224;
    /**
     * A4-Z4 spans 2131235224 to 2131235649. It begins one above resIdLowerZ4 and ends one below
     * resIdLowerA5 = 2131235650, so the edges from lowercase 4 into uppercase 4 and from uppercase
     * 4 into lowercase 5 have no gap.
     */
    public static final int resIdB4 = 2131235225;
    public static final int resIdC4 = 2131235226;
    public static final int resIdD4 = 2131235267;
    public static final int resIdE4 = 2131235308;
    public static final int resIdF4 = 2131235309;
    public static final int resIdG4 = 2131235310;
    public static final int resIdH4 = 2131235311;
    public static final int resIdI4 = 2131235352;
    public static final int resIdJ4 = 2131235353;
    public static final int resIdK4 = 2131235394;
    public static final int resIdL4 = 2131235395;
    public static final int resIdM4 = 2131235436;
    public static final int resIdN4 = 2131235437;
    public static final int resIdO4 = 2131235478;
    public static final int resIdP4 = 2131235479;
    public static final int resIdQ4 = 2131235480;
    public static final int resIdR4 = 2131235481;
    public static final int resIdS4 = 2131235522;
    public static final int resIdT4 = 2131235563;
    public static final int resIdU4 = 2131235564;
    public static final int resIdV4 = 2131235565;
    public static final int resIdW4 = 2131235566;
    public static final int resIdX4 = 2131235607;
    public static final int resIdY4 = 2131235648;
    public static final int resIdZ4 = 2131235649;
    // A5-Z5
    public static final int resIdA5 = 2131236157;
    /**
     * A5-Z5 spans 2131236157 to 2131236582. That is 41 above resIdLowerZ5 = 2131236116 and 41
     * below resIdLowerA6 = 2131236623, so neither edge is contiguous. Inside the group no run is
     * longer than four values, as with A5 to D5, M5 to P5 and W5 to Z5.
     */
    public static final int resIdB5 = 2131236158;
    public static final int resIdC5 = 2131236159;
    public static final int resIdD5 = 2131236160;
    public static final int resIdE5 = 2131236201;
    public static final int resIdF5 = 2131236202;
    public static final int resIdG5 = 2131236283;
    public static final int resIdH5 = 2131236284;
    public static final int resIdI5 = 2131236325;
    public static final int resIdJ5 = 2131236326;
    public static final int resIdK5 = 2131236367;
    public static final int resIdL5 = 2131236368;
    public static final int resIdM5 = 2131236409;
    public static final int resIdN5 = 2131236410;
    public static final int resIdO5 = 2131236411;
    public static final int resIdP5 = 2131236412;
    public static final int resIdQ5 = 2131236453;
    public static final int resIdR5 = 2131236454;
    public static final int resIdS5 = 2131236495;
    public static final int resIdT5 = 2131236496;
    public static final int resIdU5 = 2131236537;
    public static final int resIdV5 = 2131236538;
    public static final int resIdW5 = 2131236579;
    public static final int resIdX5 = 2131236580;
    public static final int resIdY5 = 2131236581;
    public static final int resIdZ5 = 2131236582;
    // A6-Z6
    public static final int resIdA6 = 2131236969;
    /**
     * A6-Z6 is fully contiguous from 2131236969 through 2131236994, so resIdA6 + n is the field n
     * letters after A for n from 0 to 25; for example, 2131236969 + 25 = 2131236994 = resIdZ6. It
     * sits between resIdLowerZ6 = 2131236968 and resIdLowerA7 = 2131236995 with no gap on either
     * side.
     */
    public static final int resIdB6 = 2131236970;
    public static final int resIdC6 = 2131236971;
    public static final int resIdD6 = 2131236972;
    public static final int resIdE6 = 2131236973;
    public static final int resIdF6 = 2131236974;
    public static final int resIdG6 = 2131236975;
    public static final int resIdH6 = 2131236976;
    public static final int resIdI6 = 2131236977;
    public static final int resIdJ6 = 2131236978;
    public static final int resIdK6 = 2131236979;
    public static final int resIdL6 = 2131236980;
    public static final int resIdM6 = 2131236981;
    public static final int resIdN6 = 2131236982;
    public static final int resIdO6 = 2131236983;
    public static final int resIdP6 = 2131236984;
    public static final int resIdQ6 = 2131236985;
    public static final int resIdR6 = 2131236986;
    public static final int resIdS6 = 2131236987;
    public static final int resIdT6 = 2131236988;
    public static final int resIdU6 = 2131236989;
    public static final int resIdV6 = 2131236990;
    public static final int resIdW6 = 2131236991;
    public static final int resIdX6 = 2131236992;
    public static final int resIdY6 = 2131236993;
    public static final int resIdZ6 = 2131236994;
    // A7-Z7
    public static final int resIdA7 = 2131237021;
    /**
     * A7-Z7 is the widest group, spanning 685 from 2131237021 to 2131237706, and it holds the
     * largest value in the table. resIdZ7 is 16245941 below Integer.MAX_VALUE = 2147483647, and an
     * int literal beyond that bound would not compile.
     */
    public static final int resIdB7 = 2131237022;
    public static final int resIdC7 = 2131237023;
    public static final int resIdD7 = 2131237024;
    public static final int resIdE7 = 2131237025;
    public static final int resIdF7 = 2131237026;
    public static final int resIdG7 = 2131237027;
    public static final int resIdH7 = 2131237028;
    public static final int resIdI7 = 2131237035;
    public static final int resIdJ7 = 2131237036;
    public static final int resIdK7 = 2131237037;
    public static final int resIdL7 = 2131237043;
    public static final int resIdM7 = 2131237084;
    public static final int resIdN7 = 2131237085;
    public static final int resIdO7 = 2131237126;
    public static final int resIdP7 = 2131237167;
    public static final int resIdQ7 = 2131237168;
    /**
     * The step from Q7 = 2131237168 to R7 = 2131237493 is 325, the largest gap between letter
     * neighbours anywhere in the table.
     */
    public static final int resIdR7 = 2131237493;
    public static final int resIdS7 = 2131237494;
    public static final int resIdT7 = 2131237495;
    public static final int resIdU7 = 2131237564;
    public static final int resIdV7 = 2131237605;
    public static final int resIdW7 = 2131237606;
    public static final int resIdX7 = 2131237674;
    public static final int resIdY7 = 2131237705;
    public static final int resIdZ7 = 2131237706;
    // A-Z
    public static final int resIdA = 2131231426;
    public static final int resIdB = 2131231427;
    public static final int resIdC = 2131231428;
    public static final int resIdD = 2131231450;
    public static final int resIdE = 2131231451;
    public static final int resIdF = 2131231452;
    public static final int resIdG = 2131231456;
    public static final int resIdH = 2131231457;
    public static final int resIdI = 2131231458;
    public static final int resIdJ = 2131231541;
    public static final int resIdK = 2131231542;
    public static final int resIdL = 2131231543;
    public static final int resIdM = 2131231544;
    public static final int resIdN = 2131231545;
    public static final int resIdO = 2131231546;
    public static final int resIdP = 2131231564;
    public static final int resIdQ = 2131231565;
    public static final int resIdR = 2131231566;
    public static final int resIdS = 2131231588;
    public static final int resIdT = 2131231589;
    public static final int resIdU = 2131231590;
    public static final int resIdV = 2131231591;
    public static final int resIdW = 2131231592;
    public static final int resIdX = 2131231593;
    public static final int resIdY = 2131231600;
    public static final int resIdZ = 2131231601;
    // Lowercase a-z
    public static final int resIdLowerA = 2131230889;
    /**
     * Lowercase a-z holds the smallest values in the table, from 2131230889 for a to 2131231423
     * for z. Its z sits 3 below resIdA = 2131231426, which is the only edge between value-adjacent
     * groups whose step is neither 1 nor 41.
     */
    public static final int resIdLowerB = 2131230920;
    public static final int resIdLowerC = 2131230921;
    public static final int resIdLowerD = 2131230952;
    public static final int resIdLowerE = 2131230993;
    public static final int resIdLowerF = 2131230994;
    public static final int resIdLowerG = 2131231036;
    public static final int resIdLowerH = 2131231077;
    public static final int resIdLowerI = 2131231078;
    public static final int resIdLowerJ = 2131231141;
    public static final int resIdLowerK = 2131231142;
    public static final int resIdLowerL = 2131231143;
    public static final int resIdLowerM = 2131231144;
    public static final int resIdLowerN = 2131231145;
    public static final int resIdLowerO = 2131231159;
    public static final int resIdLowerP = 2131231200;
    public static final int resIdLowerQ = 2131231201;
    public static final int resIdLowerR = 2131231251;
    public static final int resIdLowerS = 2131231292;
    public static final int resIdLowerT = 2131231293;
    public static final int resIdLowerU = 2131231418;
    public static final int resIdLowerV = 2131231419;
    public static final int resIdLowerW = 2131231420;
    public static final int resIdLowerX = 2131231421;
    public static final int resIdLowerY = 2131231422;
    public static final int resIdLowerZ = 2131231423;
    // Lowercase a0-z0
    public static final int resIdLowerA0 = 2131231602;
    /**
     * Lowercase a0-z0 spans 2131231602 to 2131231813. It starts one above resIdZ and ends one
     * below resIdA0, so bare uppercase, lowercase 0 and uppercase 0 meet with no gap at their
     * edges. From k0 to z0, the sixteen values 2131231798 to 2131231813 are consecutive.
     */
    public static final int resIdLowerB0 = 2131231603;
    public static final int resIdLowerC0 = 2131231604;
    public static final int resIdLowerD0 = 2131231605;
    public static final int resIdLowerE0 = 2131231606;
    public static final int resIdLowerF0 = 2131231615;
    public static final int resIdLowerG0 = 2131231616;
    public static final int resIdLowerH0 = 2131231617;
    /**
     * Here the step is 2, not 1: h0 is 2131231617, i0 is 2131231619 and j0 is 2131231621, so these
     * three letters do not form a contiguous run.
     */
    public static final int resIdLowerI0 = 2131231619;
    public static final int resIdLowerJ0 = 2131231621;
    public static final int resIdLowerK0 = 2131231798;
    public static final int resIdLowerL0 = 2131231799;
    public static final int resIdLowerM0 = 2131231800;
    public static final int resIdLowerN0 = 2131231801;
    public static final int resIdLowerO0 = 2131231802;
    public static final int resIdLowerP0 = 2131231803;
    public static final int resIdLowerQ0 = 2131231804;
    public static final int resIdLowerR0 = 2131231805;
    public static final int resIdLowerS0 = 2131231806;
    public static final int resIdLowerT0 = 2131231807;
    public static final int resIdLowerU0 = 2131231808;
    public static final int resIdLowerV0 = 2131231809;
    public static final int resIdLowerW0 = 2131231810;
    public static final int resIdLowerX0 = 2131231811;
    public static final int resIdLowerY0 = 2131231812;
    public static final int resIdLowerZ0 = 2131231813;
    // Lowercase a1-z1
    public static final int resIdLowerA1 = 2131232120;
    /**
     * Lowercase a1-z1 spans 2131232120 to 2131232506, starting 41 above resIdZ0 = 2131232079 and
     * ending one below resIdA1. b1 to e1, g1 to j1, l1 to o1, q1 to t1 and u1 to x1 are each runs
     * of four consecutive values.
     */
    public static final int resIdLowerB1 = 2131232161;
    public static final int resIdLowerC1 = 2131232162;
    public static final int resIdLowerD1 = 2131232163;
    public static final int resIdLowerE1 = 2131232164;
    public static final int resIdLowerF1 = 2131232205;
    public static final int resIdLowerG1 = 2131232246;
    public static final int resIdLowerH1 = 2131232247;
    public static final int resIdLowerI1 = 2131232248;
    public static final int resIdLowerJ1 = 2131232249;
    public static final int resIdLowerK1 = 2131232290;
    public static final int resIdLowerL1 = 2131232331;
    public static final int resIdLowerM1 = 2131232332;
    public static final int resIdLowerN1 = 2131232333;
    public static final int resIdLowerO1 = 2131232334;
    public static final int resIdLowerP1 = 2131232375;
    public static final int resIdLowerQ1 = 2131232416;
    public static final int resIdLowerR1 = 2131232417;
    public static final int resIdLowerS1 = 2131232418;
    public static final int resIdLowerT1 = 2131232419;
    public static final int resIdLowerU1 = 2131232461;
    public static final int resIdLowerV1 = 2131232462;
    public static final int resIdLowerW1 = 2131232463;
    public static final int resIdLowerX1 = 2131232464;
    public static final int resIdLowerY1 = 2131232505;
    public static final int resIdLowerZ1 = 2131232506;
    // Lowercase a2-z2
    public static final int resIdLowerA2 = 2131233013;
    /**
     * Lowercase a2-z2 spans 2131233013 to 2131233438. The longest run is i2 to n2, six values from
     * 2131233141 to 2131233146, while p2 = 2131233188 to q2 = 2131233269 jumps by 81.
     */
    public static final int resIdLowerB2 = 2131233014;
    public static final int resIdLowerC2 = 2131233055;
    public static final int resIdLowerD2 = 2131233056;
    public static final int resIdLowerE2 = 2131233097;
    public static final int resIdLowerF2 = 2131233098;
    public static final int resIdLowerG2 = 2131233099;
    public static final int resIdLowerH2 = 2131233100;
    public static final int resIdLowerI2 = 2131233141;
    public static final int resIdLowerJ2 = 2131233142;
    public static final int resIdLowerK2 = 2131233143;
    public static final int resIdLowerL2 = 2131233144;
    public static final int resIdLowerM2 = 2131233145;
    public static final int resIdLowerN2 = 2131233146;
    public static final int resIdLowerO2 = 2131233187;
    public static final int resIdLowerP2 = 2131233188;
    public static final int resIdLowerQ2 = 2131233269;
    public static final int resIdLowerR2 = 2131233270;
    public static final int resIdLowerS2 = 2131233311;
    public static final int resIdLowerT2 = 2131233352;
    public static final int resIdLowerU2 = 2131233353;
    public static final int resIdLowerV2 = 2131233354;
    public static final int resIdLowerW2 = 2131233355;
    public static final int resIdLowerX2 = 2131233396;
    public static final int resIdLowerY2 = 2131233437;
    public static final int resIdLowerZ2 = 2131233438;
    // Lowercase a3-z3
    public static final int resIdLowerA3 = 2131233905;
    /**
     * Lowercase a3-z3 spans 2131233905 to 2131234291 and is followed by a gap of 41 before
     * resIdA3. q3 to v3, six values from 2131234162 to 2131234167, is its longest run, and p3 =
     * 2131234120 to q3 steps by 42 rather than 41.
     */
    public static final int resIdLowerB3 = 2131233906;
    public static final int resIdLowerC3 = 2131233947;
    public static final int resIdLowerD3 = 2131233948;
    public static final int resIdLowerE3 = 2131233949;
    public static final int resIdLowerF3 = 2131233950;
    public static final int resIdLowerG3 = 2131233991;
    public static final int resIdLowerH3 = 2131234032;
    public static final int resIdLowerI3 = 2131234033;
    public static final int resIdLowerJ3 = 2131234034;
    public static final int resIdLowerK3 = 2131234035;
    public static final int resIdLowerL3 = 2131234076;
    public static final int resIdLowerM3 = 2131234117;
    public static final int resIdLowerN3 = 2131234118;
    public static final int resIdLowerO3 = 2131234119;
    public static final int resIdLowerP3 = 2131234120;
    public static final int resIdLowerQ3 = 2131234162;
    public static final int resIdLowerR3 = 2131234163;
    public static final int resIdLowerS3 = 2131234164;
    public static final int resIdLowerT3 = 2131234165;
    public static final int resIdLowerU3 = 2131234166;
    public static final int resIdLowerV3 = 2131234167;
    public static final int resIdLowerW3 = 2131234208;
    public static final int resIdLowerX3 = 2131234209;
    public static final int resIdLowerY3 = 2131234290;
    public static final int resIdLowerZ3 = 2131234291;
    // Lowercase a4-z4
    public static final int resIdLowerA4 = 2131234798;
    /**
     * Lowercase a4-z4 spans 2131234798 to 2131235223. e4 to n4 are ten consecutive values from
     * 2131234842 to 2131234851, after which n4 to o4 = 2131235012 jumps by 161.
     */
    public static final int resIdLowerB4 = 2131234799;
    public static final int resIdLowerC4 = 2131234800;
    public static final int resIdLowerD4 = 2131234801;
    public static final int resIdLowerE4 = 2131234842;
    public static final int resIdLowerF4 = 2131234843;
    public static final int resIdLowerG4 = 2131234844;
    public static final int resIdLowerH4 = 2131234845;
    public static final int resIdLowerI4 = 2131234846;
    public static final int resIdLowerJ4 = 2131234847;
    public static final int resIdLowerK4 = 2131234848;
    public static final int resIdLowerL4 = 2131234849;
    public static final int resIdLowerM4 = 2131234850;
    public static final int resIdLowerN4 = 2131234851;
    public static final int resIdLowerO4 = 2131235012;
    public static final int resIdLowerP4 = 2131235053;
    public static final int resIdLowerQ4 = 2131235054;
    public static final int resIdLowerR4 = 2131235055;
    public static final int resIdLowerS4 = 2131235056;
    public static final int resIdLowerT4 = 2131235097;
    public static final int resIdLowerU4 = 2131235138;
    public static final int resIdLowerV4 = 2131235139;
    public static final int resIdLowerW4 = 2131235140;
    public static final int resIdLowerX4 = 2131235141;
    public static final int resIdLowerY4 = 2131235182;
    public static final int resIdLowerZ4 = 2131235223;
    // Lowercase a5-z5
    public static final int resIdLowerA5 = 2131235650;
    /**
     * Lowercase a5-z5 spans 2131235650 to 2131236116. l5 = 2131235821 to m5 = 2131235863 steps by
     * 42, and every other break in this group is 41 except t5 to u5, which is 81.
     */
    public static final int resIdLowerB5 = 2131235651;
    public static final int resIdLowerC5 = 2131235692;
    public static final int resIdLowerD5 = 2131235693;
    public static final int resIdLowerE5 = 2131235734;
    public static final int resIdLowerF5 = 2131235735;
    public static final int resIdLowerG5 = 2131235776;
    public static final int resIdLowerH5 = 2131235777;
    public static final int resIdLowerI5 = 2131235818;
    public static final int resIdLowerJ5 = 2131235819;
    public static final int resIdLowerK5 = 2131235820;
    public static final int resIdLowerL5 = 2131235821;
    public static final int resIdLowerM5 = 2131235863;
    public static final int resIdLowerN5 = 2131235864;
    public static final int resIdLowerO5 = 2131235865;
    public static final int resIdLowerP5 = 2131235866;
    public static final int resIdLowerQ5 = 2131235867;
    public static final int resIdLowerR5 = 2131235868;
    public static final int resIdLowerS5 = 2131235909;
    public static final int resIdLowerT5 = 2131235910;
    public static final int resIdLowerU5 = 2131235991;
    public static final int resIdLowerV5 = 2131235992;
    public static final int resIdLowerW5 = 2131236033;
    public static final int resIdLowerX5 = 2131236074;
    public static final int resIdLowerY5 = 2131236075;
    public static final int resIdLowerZ5 = 2131236116;
    // Lowercase a6-z6
    public static final int resIdLowerA6 = 2131236623;
    /**
     * Lowercase a6-z6 spans 2131236623 to 2131236968 and ends one below resIdA6. u6 to z6,
     * 2131236963 to 2131236968, leads straight into the contiguous A6-Z6 run.
     */
    public static final int resIdLowerB6 = 2131236624;
    public static final int resIdLowerC6 = 2131236625;
    public static final int resIdLowerD6 = 2131236626;
    public static final int resIdLowerE6 = 2131236627;
    public static final int resIdLowerF6 = 2131236628;
    public static final int resIdLowerG6 = 2131236669;
    public static final int resIdLowerH6 = 2131236670;
    public static final int resIdLowerI6 = 2131236751;
    public static final int resIdLowerJ6 = 2131236752;
    public static final int resIdLowerK6 = 2131236793;
    public static final int resIdLowerL6 = 2131236834;
    public static final int resIdLowerM6 = 2131236835;
    public static final int resIdLowerN6 = 2131236836;
    public static final int resIdLowerO6 = 2131236837;
    public static final int resIdLowerP6 = 2131236878;
    public static final int resIdLowerQ6 = 2131236919;
    public static final int resIdLowerR6 = 2131236920;
    public static final int resIdLowerS6 = 2131236921;
    public static final int resIdLowerT6 = 2131236922;
    public static final int resIdLowerU6 = 2131236963;
    public static final int resIdLowerV6 = 2131236964;
    public static final int resIdLowerW6 = 2131236965;
    public static final int resIdLowerX6 = 2131236966;
    public static final int resIdLowerY6 = 2131236967;
    public static final int resIdLowerZ6 = 2131236968;
    // Lowercase a7-z7
    public static final int resIdLowerA7 = 2131236995;
    /**
     * Lowercase a7-z7 is fully contiguous from 2131236995 through 2131237020, so resIdLowerA7 + 25
     * = resIdLowerZ7. Counting u6 to z6, A6-Z6 before this group and A7 to H7 after it, every
     * value from resIdLowerU6 = 2131236963 through resIdH7 = 2131237028, 66 in all, belongs to a
     * field here.
     */
    public static final int resIdLowerB7 = 2131236996;
    public static final int resIdLowerC7 = 2131236997;
    public static final int resIdLowerD7 = 2131236998;
    public static final int resIdLowerE7 = 2131236999;
    public static final int resIdLowerF7 = 2131237000;
    public static final int resIdLowerG7 = 2131237001;
    public static final int resIdLowerH7 = 2131237002;
    public static final int resIdLowerI7 = 2131237003;
    public static final int resIdLowerJ7 = 2131237004;
    public static final int resIdLowerK7 = 2131237005;
    public static final int resIdLowerL7 = 2131237006;
    public static final int resIdLowerM7 = 2131237007;
    public static final int resIdLowerN7 = 2131237008;
    public static final int resIdLowerO7 = 2131237009;
    public static final int resIdLowerP7 = 2131237010;
    public static final int resIdLowerQ7 = 2131237011;
    public static final int resIdLowerR7 = 2131237012;
    public static final int resIdLowerS7 = 2131237013;
    public static final int resIdLowerT7 = 2131237014;
    public static final int resIdLowerU7 = 2131237015;
    public static final int resIdLowerV7 = 2131237016;
    public static final int resIdLowerW7 = 2131237017;
    public static final int resIdLowerX7 = 2131237018;
    public static final int resIdLowerY7 = 2131237019;
    public static final int resIdLowerZ7 = 2131237020;

}
