/*
 * Holds fixed int values and int arrays with no behaviour; callers read them by name. Each int
 * field is a compile-time constant, so javac copies its value into every class that uses it, and a
 * changed number takes effect there only after those classes are recompiled. The arrays are built
 * once when the class is initialised; final fixes only each array reference, and array contents
 * are never inlined into callers.
 */
package app.ids;

/**
 * Declared final so it cannot be subclassed; with no constructor written, the compiler adds a
 * public no-argument one.
 */
public final class ResourceIds
{
	/**
	 * Values repeat across names: resIdA, resIdA2, resIdI and resIdX0 all equal 2, so one switch
	 * cannot use two of them as case labels, and comparing values cannot tell them apart.
	 */
	public static final int resIdA = 2;
	public static final int resIdA0 = 1;
	/**
	 * resIdA1 through resIdS1 climb by one from 4 to 22 in declaration order; each is its own
	 * literal, so changing one never shifts the rest.
	 */
	public static final int resIdA1 = 4;
	public static final int resIdA2 = 2;
	public static final int resIdA3 = 0;
	public static final int resIdB = 3;
	/**
	 * resIdB0 is 86, while resIdC0 through resIdM0 rise by one from 116 to 126.
	 */
	public static final int resIdB0 = 86;
	public static final int resIdB1 = 5;
	public static final int resIdB2 = 3;
	public static final int resIdB3 = 4;
	public static final int resIdC = 4;
	public static final int resIdC0 = 116;
	public static final int resIdC1 = 6;
	public static final int resIdC2 = 4;
	public static final int resIdD = 5;
	public static final int resIdD0 = 117;
	public static final int resIdD1 = 7;
	/**
	 * The fields ending in 3 restart: resIdD3 to resIdF3 give 0, 1, 2 and resIdH3 to resIdJ3 give
	 * 0, 1, 2 again.
	 */
	public static final int resIdD3 = 0;
	public static final int resIdE0 = 118;
	public static final int resIdE1 = 8;
	public static final int resIdE3 = 1;
	public static final int resIdF0 = 119;
	public static final int resIdF1 = 9;
	/**
	 * resIdF2 through resIdU2 count up by one from 0 to 15, skipping letters with no such field;
	 * resIdW2 then restarts at 0.
	 */
	public static final int resIdF2 = 0;
	public static final int resIdF3 = 2;
	/**
	 * resIdG through resIdN run 0 to 7, and resIdA through resIdD above already use 2 to 5, so
	 * those four numbers each appear twice among the single-letter fields.
	 */
	public static final int resIdG = 0;
	public static final int resIdG0 = 120;
	public static final int resIdG1 = 10;
	public static final int resIdG2 = 1;
	public static final int resIdH = 1;
	public static final int resIdH0 = 121;
	public static final int resIdH1 = 11;
	public static final int resIdH2 = 2;
	public static final int resIdH3 = 0;
	public static final int resIdI = 2;
	public static final int resIdI0 = 122;
	public static final int resIdI1 = 12;
	public static final int resIdI2 = 3;
	public static final int resIdI3 = 1;
	public static final int resIdJ = 3;
	public static final int resIdJ0 = 123;
	public static final int resIdJ1 = 13;
	public static final int resIdJ2 = 4;
	public static final int resIdJ3 = 2;
	public static final int resIdK = 4;
	public static final int resIdK0 = 124;
	public static final int resIdK1 = 14;
	public static final int resIdK2 = 5;
	public static final int resIdL = 5;
	public static final int resIdL0 = 125;
	public static final int resIdL1 = 15;
	public static final int resIdL2 = 6;
	public static final int resIdM = 6;
	public static final int resIdM0 = 126;
	public static final int resIdM1 = 16;
	public static final int resIdM2 = 7;
	public static final int resIdN = 7;
	public static final int resIdN1 = 17;
	public static final int resIdN2 = 8;
	/**
	 * resIdO0 and resIdQ0 are both 0, and resIdQ0 to resIdT0 then give 0 to 3.
	 */
	public static final int resIdO0 = 0;
	public static final int resIdO1 = 18;
	public static final int resIdO2 = 9;
	public static final int resIdP1 = 19;
	public static final int resIdP2 = 10;
	/**
	 * resIdQ to resIdS give 1 to 3 and resIdU to resIdX give 0 to 3, repeating numbers already
	 * held by resIdG to resIdJ.
	 */
	public static final int resIdQ = 1;
	public static final int resIdQ0 = 0;
	public static final int resIdQ1 = 20;
	public static final int resIdQ2 = 11;
	public static final int resIdR = 2;
	public static final int resIdR0 = 1;
	public static final int resIdR1 = 21;
	public static final int resIdR2 = 12;
	public static final int resIdS = 3;
	public static final int resIdS0 = 2;
	public static final int resIdS1 = 22;
	public static final int resIdS2 = 13;
	public static final int resIdT0 = 3;
	public static final int resIdT2 = 14;
	public static final int resIdU = 0;
	public static final int resIdU1 = 1;
	public static final int resIdU2 = 15;
	public static final int resIdV = 1;
	public static final int resIdV0 = 0;
	/**
	 * resIdU1 is 1 but resIdV1 jumps to 5, then resIdW1 and resIdX1 give 7 and 8; no field here
	 * fills 2 to 4 or 6 in this group.
	 */
	public static final int resIdV1 = 5;
	public static final int resIdW = 2;
	public static final int resIdW0 = 1;
	public static final int resIdW1 = 7;
	public static final int resIdW2 = 0;
	public static final int resIdX = 3;
	public static final int resIdX0 = 2;
	public static final int resIdX1 = 8;
	public static final int resIdX2 = 2;
	public static final int resIdY0 = 3;
	public static final int resIdY2 = 3;
	public static final int resIdZ = 0;
	public static final int resIdZ1 = 0;
	public static final int resIdZ2 = 4;
	/**
	 * resIdLowerA0 through resIdLowerF0 give 1 to 6, and resIdLowerH0 through resIdLowerV0 restart
	 * at 1 and reach 15 before resIdLowerW0 jumps to 18.
	 */
	public static final int resIdLowerA0 = 1;
	public static final int resIdLowerA2 = 2;
	/**
	 * resIdLowerA3 opens a run that ends at resIdLowerY3: one field per letter from 5 up to 29,
	 * with no gaps.
	 */
	public static final int resIdLowerA3 = 5;
	/**
	 * The lower fields with no digit rise with gaps, e.g. 0 to 3 for B to E, then 7, 9, 10, 12; a
	 * new value here must be chosen by hand, nothing derives it.
	 */
	public static final int resIdLowerB = 0;
	public static final int resIdLowerB0 = 2;
	public static final int resIdLowerB1 = 0;
	public static final int resIdLowerB3 = 6;
	public static final int resIdLowerC = 1;
	public static final int resIdLowerC0 = 3;
	public static final int resIdLowerC1 = 1;
	public static final int resIdLowerC3 = 7;
	public static final int resIdLowerD = 2;
	public static final int resIdLowerD0 = 4;
	public static final int resIdLowerD1 = 2;
	/**
	 * resIdLowerD2 and resIdLowerE2 give 0 and 1, then resIdLowerG2 restarts at 0 and the run
	 * climbs to 16 at resIdLowerW2.
	 */
	public static final int resIdLowerD2 = 0;
	public static final int resIdLowerD3 = 8;
	public static final int resIdLowerE = 3;
	public static final int resIdLowerE0 = 5;
	public static final int resIdLowerE1 = 3;
	public static final int resIdLowerE2 = 1;
	public static final int resIdLowerE3 = 9;
	public static final int resIdLowerF = 7;
	public static final int resIdLowerF0 = 6;
	public static final int resIdLowerF1 = 4;
	public static final int resIdLowerF3 = 10;
	public static final int resIdLowerG = 9;
	public static final int resIdLowerG1 = 5;
	public static final int resIdLowerG2 = 0;
	public static final int resIdLowerG3 = 11;
	public static final int resIdLowerH = 10;
	public static final int resIdLowerH0 = 1;
	public static final int resIdLowerH1 = 6;
	public static final int resIdLowerH2 = 1;
	public static final int resIdLowerH3 = 12;
	public static final int resIdLowerI = 12;
	public static final int resIdLowerI0 = 2;
	public static final int resIdLowerI1 = 7;
	public static final int resIdLowerI2 = 2;
	public static final int resIdLowerI3 = 13;
	public static final int resIdLowerJ = 13;
	public static final int resIdLowerJ0 = 3;
	public static final int resIdLowerJ1 = 8;
	public static final int resIdLowerJ2 = 3;
	public static final int resIdLowerJ3 = 14;
	public static final int resIdLowerK = 14;
	public static final int resIdLowerK0 = 4;
	public static final int resIdLowerK2 = 4;
	public static final int resIdLowerK3 = 15;
	public static final int resIdLowerL = 15;
	public static final int resIdLowerL0 = 5;
	public static final int resIdLowerL2 = 5;
	public static final int resIdLowerL3 = 16;
	public static final int resIdLowerM = 17;
	public static final int resIdLowerM0 = 6;
	/**
	 * The fields ending in 1 restart at 0 four times, at resIdLowerB1, resIdLowerM1, resIdLowerP1
	 * and resIdLowerW1.
	 */
	public static final int resIdLowerM1 = 0;
	public static final int resIdLowerM2 = 6;
	public static final int resIdLowerM3 = 17;
	public static final int resIdLowerN = 20;
	public static final int resIdLowerN0 = 7;
	public static final int resIdLowerN1 = 1;
	public static final int resIdLowerN2 = 7;
	public static final int resIdLowerN3 = 18;
	public static final int resIdLowerO = 22;
	public static final int resIdLowerO0 = 8;
	public static final int resIdLowerO2 = 8;
	public static final int resIdLowerO3 = 19;
	public static final int resIdLowerP = 25;
	public static final int resIdLowerP0 = 9;
	public static final int resIdLowerP1 = 0;
	public static final int resIdLowerP2 = 9;
	public static final int resIdLowerP3 = 20;
	public static final int resIdLowerQ = 26;
	public static final int resIdLowerQ0 = 10;
	public static final int resIdLowerQ1 = 1;
	public static final int resIdLowerQ2 = 10;
	public static final int resIdLowerQ3 = 21;
	public static final int resIdLowerR = 27;
	public static final int resIdLowerR0 = 11;
	public static final int resIdLowerR1 = 2;
	public static final int resIdLowerR2 = 11;
	public static final int resIdLowerR3 = 22;
	public static final int resIdLowerS = 28;
	public static final int resIdLowerS0 = 12;
	public static final int resIdLowerS1 = 3;
	public static final int resIdLowerS2 = 12;
	public static final int resIdLowerS3 = 23;
	public static final int resIdLowerT0 = 13;
	public static final int resIdLowerT1 = 4;
	public static final int resIdLowerT2 = 13;
	public static final int resIdLowerT3 = 24;
	public static final int resIdLowerU = 0;
	public static final int resIdLowerU0 = 14;
	public static final int resIdLowerU1 = 5;
	public static final int resIdLowerU2 = 14;
	public static final int resIdLowerU3 = 25;
	public static final int resIdLowerV0 = 15;
	public static final int resIdLowerV2 = 15;
	public static final int resIdLowerV3 = 26;
	public static final int resIdLowerW = 0;
	public static final int resIdLowerW0 = 18;
	public static final int resIdLowerW1 = 0;
	public static final int resIdLowerW2 = 16;
	public static final int resIdLowerW3 = 27;
	public static final int resIdLowerX0 = 19;
	public static final int resIdLowerX1 = 1;
	public static final int resIdLowerX3 = 28;
	public static final int resIdLowerY1 = 2;
	public static final int resIdLowerY2 = 0;
	public static final int resIdLowerY3 = 29;
	/**
	 * resIdLowerZ, resIdLowerZ0, resIdLowerU and resIdLowerW all hold 0, alongside many other zero
	 * fields above.
	 */
	public static final int resIdLowerZ = 0;
	public static final int resIdLowerZ0 = 0;
	public static final int resIdLowerZ1 = 3;
	public static final int resIdLowerZ2 = 1;
	/**
	 * Each array below lists its values in ascending numeric order, and an entry's index is fixed
	 * by its place in the literal, so inserting a value shifts every later index by one. This one
	 * has 29 entries, indexes 0 to 28.
	 */
	public static final int[] styleableLowerA = {
		0x7f040063, 0x7f04006b, 0x7f04006c, 0x7f040125,
		0x7f040126, 0x7f040127, 0x7f040128, 0x7f040129,
		0x7f04012a, 0x7f040143, 0x7f040151, 0x7f040152,
		0x7f04017f, 0x7f0401c9, 0x7f0401ce, 0x7f0401d4,
		0x7f0401d5, 0x7f0401d7, 0x7f040203, 0x7f04020f,
		0x7f04027e, 0x7f0402ed, 0x7f04032f, 0x7f04033d,
		0x7f04033e, 0x7f0403cf, 0x7f0403d2, 0x7f040432,
		0x7f04043c
	};
	/**
	 * One entry, the same value that opens styleableK1; the two literals build separate arrays, so
	 * editing one leaves the other unchanged.
	 */
	public static final int[] styleableLowerT = {
		0x010100b3
	};
	/**
	 * One entry, so index 0 is its only valid position.
	 */
	public static final int[] styleableLowerV = {
		0x0101013f
	};
	/**
	 * Empty: length is 0, a loop over it runs no times and any index read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] styleableLowerX = {
	};
	/**
	 * Six entries; all but the third, 0x7f040103, also appear in styleableLowerA in the same
	 * relative order.
	 */
	public static final int[] styleableLowerY = {
		0x7f040063, 0x7f04006b, 0x7f040103, 0x7f0401c9,
		0x7f0403d2, 0x7f04043c
	};
	/**
	 * Two entries, indexes 0 and 1.
	 */
	public static final int[] styleableE = {
		0x7f040188, 0x7f040206
	};
	/**
	 * Eight entries; its first value also sits at index 1 of styleableG3.
	 */
	public static final int[] styleableF = {
		0x010100f2, 0x7f04009c, 0x7f04009d, 0x7f040272,
		0x7f040273, 0x7f0402e9, 0x7f0403ab, 0x7f0403ae
	};
	/**
	 * Empty like styleableLowerX, so any index read throws.
	 */
	public static final int[] styleableO = {
	};
	/**
	 * Four entries, one value below 0x7f000000 followed by three above it.
	 */
	public static final int[] styleableP = {
		0x01010119, 0x7f0403c0, 0x7f040430, 0x7f040431
	};
	/**
	 * Four entries; its first value is also at index 2 of styleableD2.
	 */
	public static final int[] styleableT = {
		0x01010142, 0x7f04042d, 0x7f04042e, 0x7f04042f
	};
	/**
	 * Seven entries; its first value also opens styleableG0.
	 */
	public static final int[] styleableY = {
		0x01010034, 0x0101016d, 0x0101016e, 0x0101016f,
		0x01010170, 0x01010392, 0x01010393
	};
	/**
	 * 22 entries; 0x7f0401b5, 0x7f0401bf, 0x7f0403f7 and 0x7f040419 here also close styleableE2.
	 */
	public static final int[] styleableG0 = {
		0x01010034, 0x7f04005d, 0x7f04005e, 0x7f04005f,
		0x7f040060, 0x7f040061, 0x7f04016f, 0x7f040170,
		0x7f040171, 0x7f040172, 0x7f040174, 0x7f040175,
		0x7f040176, 0x7f040177, 0x7f040180, 0x7f04019f,
		0x7f0401b5, 0x7f0401bf, 0x7f040219, 0x7f040268,
		0x7f0403f7, 0x7f040419
	};
	/**
	 * The longest array in the class, 127 entries with indexes 0 to 126; its second value also
	 * opens styleableT1.
	 */
	public static final int[] styleableY0 = {
		0x01010057, 0x010100ae, 0x7f040008, 0x7f040009,
		0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000d,
		0x7f04000e, 0x7f04000f, 0x7f040010, 0x7f040011,
		0x7f040012, 0x7f040013, 0x7f040014, 0x7f040016,
		0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a,
		0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e,
		0x7f04001f, 0x7f040020, 0x7f040021, 0x7f040022,
		0x7f040023, 0x7f040024, 0x7f040025, 0x7f040026,
		0x7f040027, 0x7f040028, 0x7f04002e, 0x7f040037,
		0x7f040038, 0x7f040039, 0x7f04003a, 0x7f04005c,
		0x7f040080, 0x7f040094, 0x7f040095, 0x7f040096,
		0x7f040097, 0x7f040098, 0x7f04009f, 0x7f0400a0,
		0x7f0400d0, 0x7f0400d5, 0x7f040109, 0x7f04010c,
		0x7f04010d, 0x7f04010e, 0x7f04010f, 0x7f040110,
		0x7f040112, 0x7f040116, 0x7f040117, 0x7f04011a,
		0x7f040132, 0x7f04014e, 0x7f04014f, 0x7f040150,
		0x7f040153, 0x7f040155, 0x7f040179, 0x7f04017a,
		0x7f04017c, 0x7f04017d, 0x7f04017e, 0x7f0401d4,
		0x7f0401fc, 0x7f04026e, 0x7f04026f, 0x7f040270,
		0x7f040271, 0x7f040274, 0x7f040275, 0x7f040276,
		0x7f040277, 0x7f040278, 0x7f040279, 0x7f04027a,
		0x7f04027b, 0x7f04027c, 0x7f040303, 0x7f040304,
		0x7f040305, 0x7f04032e, 0x7f040330, 0x7f04035c,
		0x7f04035d, 0x7f04035e, 0x7f04035f, 0x7f040397,
		0x7f040399, 0x7f04039a, 0x7f04039b, 0x7f0403b8,
		0x7f0403b9, 0x7f0403d7, 0x7f040402, 0x7f040403,
		0x7f040404, 0x7f040405, 0x7f040407, 0x7f040408,
		0x7f040409, 0x7f04040a, 0x7f040412, 0x7f040415,
		0x7f040440, 0x7f040441, 0x7f040442, 0x7f040443,
		0x7f040464, 0x7f040476, 0x7f040477, 0x7f040478,
		0x7f04047a, 0x7f04047b, 0x7f04047c, 0x7f04047d,
		0x7f04047e, 0x7f04047f, 0x7f040480
	};
	public static final int[] styleableN0 = {
		0x7f04003b
	};
	/**
	 * Four entries, like styleableU0 below: one value below 0x7f000000, then three above.
	 */
	public static final int[] styleableP0 = {
		0x01010108, 0x7f0400cd, 0x7f0400ce, 0x7f0400cf
	};
	public static final int[] styleableU0 = {
		0x01010107, 0x7f04009a, 0x7f0400a1, 0x7f0400a2
	};
	/**
	 * Eight entries, all sharing the 0x7f04 prefix.
	 */
	public static final int[] styleableZ0 = {
		0x7f040056, 0x7f040057, 0x7f040071, 0x7f040108,
		0x7f040173, 0x7f0401c3, 0x7f0403b7, 0x7f040427
	};
	/**
	 * Nine entries; its first value also opens styleableV2.
	 */
	public static final int[] styleableA1 = {
		0x010100af, 0x010100c4, 0x01010126, 0x01010127,
		0x01010128, 0x7f040152, 0x7f040154, 0x7f0402bd,
		0x7f0403a5
	};
	/**
	 * Four entries; its first is the only value in styleableLowerT.
	 */
	public static final int[] styleableK1 = {
		0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
	};
	public static final int[] styleableL1 = {
		0x010102ac, 0x010102ad
	};
	/**
	 * Six entries; all but the last, 0x010101e0, also appear in styleableV1.
	 */
	public static final int[] styleableO1 = {
		0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
		0x010101df, 0x010101e0
	};
	/**
	 * 23 entries, indexes 0 to 22.
	 */
	public static final int[] styleableV1 = {
		0x01010002, 0x0101000e, 0x010100d0, 0x01010106,
		0x01010194, 0x010101de, 0x010101df, 0x010101e1,
		0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
		0x0101026f, 0x7f040015, 0x7f040029, 0x7f04002a,
		0x7f04003d, 0x7f040124, 0x7f0401f4, 0x7f0401f5,
		0x7f0402f2, 0x7f0403a1, 0x7f040444
	};
	/**
	 * Nine entries; seven sit below 0x7f000000 and two above.
	 */
	public static final int[] styleableT1 = {
		0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e,
		0x0101012f, 0x01010130, 0x01010131, 0x7f040335,
		0x7f0403cd
	};
	/**
	 * Three entries; 0x01010176 also appears in styleableX2.
	 */
	public static final int[] styleableY1 = {
		0x01010176, 0x010102c9, 0x7f0402fc
	};
	public static final int[] styleableB2 = {
		0x7f0403c4
	};
	public static final int[] styleableC2 = {
		0x7f0402ff, 0x7f040302
	};
	/**
	 * 17 entries; its first value is also at index 1 of styleableZ3.
	 */
	public static final int[] styleableF2 = {
		0x010100da, 0x0101011f, 0x01010220, 0x01010264,
		0x7f0400fc, 0x7f04011b, 0x7f040149, 0x7f0401c4,
		0x7f0401f7, 0x7f04021e, 0x7f040359, 0x7f04035a,
		0x7f040395, 0x7f040396, 0x7f0403ce, 0x7f0403d3,
		0x7f04046b
	};
	/**
	 * Five entries; the last also appears in styleableLowerA and styleableV2.
	 */
	public static final int[] styleableX2 = {
		0x010100b2, 0x01010176, 0x0101017b, 0x01010262,
		0x7f04032f
	};
	/**
	 * 14 entries, indexes 0 to 13.
	 */
	public static final int[] styleableD2 = {
		0x01010124, 0x01010125, 0x01010142, 0x7f0403aa,
		0x7f0403ba, 0x7f0403d5, 0x7f0403d6, 0x7f0403d8,
		0x7f04042a, 0x7f04042b, 0x7f04042c, 0x7f040449,
		0x7f04044b, 0x7f04044c
	};
	/**
	 * 16 entries; the first twelve sit below 0x7f000000.
	 */
	public static final int[] styleableE2 = {
		0x01010095, 0x01010096, 0x01010097, 0x01010098,
		0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
		0x01010163, 0x01010164, 0x010103ac, 0x01010585,
		0x7f0401b5, 0x7f0401bf, 0x7f0403f7, 0x7f040419
	};
	/**
	 * 30 entries; it shares 0x7f040125 to 0x7f04012a, 0x7f04027e, 0x7f04032f, 0x7f0403cf and
	 * 0x7f040432 with styleableLowerA, each held as a separate copy.
	 */
	public static final int[] styleableV2 = {
		0x010100af, 0x01010140, 0x7f04009b, 0x7f040104,
		0x7f040105, 0x7f040125, 0x7f040126, 0x7f040127,
		0x7f040128, 0x7f040129, 0x7f04012a, 0x7f04027e,
		0x7f04027f, 0x7f040299, 0x7f0402be, 0x7f0402eb,
		0x7f0402ec, 0x7f04032f, 0x7f0403cf, 0x7f0403d0,
		0x7f0403d1, 0x7f040432, 0x7f040434, 0x7f040435,
		0x7f040436, 0x7f040437, 0x7f040438, 0x7f040439,
		0x7f04043a, 0x7f04043b
	};
	/**
	 * Five entries, two below 0x7f000000 and three above.
	 */
	public static final int[] styleableZ3 = {
		0x01010000, 0x010100da, 0x7f040300, 0x7f040301,
		0x7f040426
	};
	public static final int[] styleableC3 = {
		0x010100d4, 0x7f04006d, 0x7f04006e
	};
	/**
	 * Three entries; its first value also appears in styleableO1 and styleableV1.
	 */
	public static final int[] styleableG3 = {
		0x010100d0, 0x010100f2, 0x010100f3
	};
}
