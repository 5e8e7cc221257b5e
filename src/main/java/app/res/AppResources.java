/*
 * Groups integer resource identifiers into nested classes by kind: arrays, attributes, colors,
 * dimensions, drawables, view ids, integers, layouts and strings. A Styleable class adds attribute
 * groups with their position constants. Nearly every constant is a literal whose name repeats its
 * own hex value. The few descriptive names take their values from the R class of
 * com.zd.zhaohuaxishi instead. Literal static final ints are compile-time constants that javac
 * copies into each class using them, so changing one means recompiling its callers as well as this
 * class.
 */
package app.res;

public final class AppResources {
    /**
     * Array ids are listed in ascending order with gaps, for example 0x7f040024 is followed by
     * 0x7f04002c, so a value between two listed ones cannot be assumed to exist here.
     */
    public static final class Arrays {
        public static final int array_7f040020 = 0x7f040020;
        public static final int array_7f040021 = 0x7f040021;
        public static final int array_7f040022 = 0x7f040022;
        public static final int array_7f040024 = 0x7f040024;
        public static final int array_7f04002c = 0x7f04002c;
        public static final int array_7f04002d = 0x7f04002d;
        public static final int array_7f04002e = 0x7f04002e;
        public static final int array_7f04002f = 0x7f04002f;
        public static final int array_7f040030 = 0x7f040030;
        public static final int array_7f040031 = 0x7f040031;
        public static final int array_7f040054 = 0x7f040054;
        public static final int array_7f040055 = 0x7f040055;
        public static final int array_7f040056 = 0x7f040056;
        public static final int array_7f04005d = 0x7f04005d;
        public static final int array_7f04005e = 0x7f04005e;
        public static final int array_7f04005f = 0x7f04005f;
        public static final int array_7f040060 = 0x7f040060;
        public static final int array_7f040061 = 0x7f040061;
        public static final int array_7f040064 = 0x7f040064;
        public static final int array_7f040065 = 0x7f040065;
        public static final int array_7f040066 = 0x7f040066;
        public static final int array_7f040067 = 0x7f040067;
        public static final int array_7f04006a = 0x7f04006a;
    }

    /**
     * The 51 attribute ids form an unbroken run from 0x7f010000 to 0x7f010032. Each one appears in
     * exactly one Styleable group below, so an added attribute also needs a slot in a group array
     * and a position constant.
     */
    public static final class Attrs {
        public static final int attr_7f010000 = 0x7f010000;
        public static final int attr_7f010001 = 0x7f010001;
        public static final int attr_7f010002 = 0x7f010002;
        public static final int attr_7f010003 = 0x7f010003;
        public static final int attr_7f010004 = 0x7f010004;
        public static final int attr_7f010005 = 0x7f010005;
        public static final int attr_7f010006 = 0x7f010006;
        public static final int attr_7f010007 = 0x7f010007;
        public static final int attr_7f010008 = 0x7f010008;
        public static final int attr_7f010009 = 0x7f010009;
        public static final int attr_7f01000a = 0x7f01000a;
        public static final int attr_7f01000b = 0x7f01000b;
        public static final int attr_7f01000c = 0x7f01000c;
        public static final int attr_7f01000d = 0x7f01000d;
        public static final int attr_7f01000e = 0x7f01000e;
        public static final int attr_7f01000f = 0x7f01000f;
        public static final int attr_7f010010 = 0x7f010010;
        public static final int attr_7f010011 = 0x7f010011;
        public static final int attr_7f010012 = 0x7f010012;
        public static final int attr_7f010013 = 0x7f010013;
        public static final int attr_7f010014 = 0x7f010014;
        public static final int attr_7f010015 = 0x7f010015;
        public static final int attr_7f010016 = 0x7f010016;
        public static final int attr_7f010017 = 0x7f010017;
        public static final int attr_7f010018 = 0x7f010018;
        public static final int attr_7f010019 = 0x7f010019;
        public static final int attr_7f01001a = 0x7f01001a;
        public static final int attr_7f01001b = 0x7f01001b;
        public static final int attr_7f01001c = 0x7f01001c;
        public static final int attr_7f01001d = 0x7f01001d;
        public static final int attr_7f01001e = 0x7f01001e;
        public static final int attr_7f01001f = 0x7f01001f;
        public static final int attr_7f010020 = 0x7f010020;
        public static final int attr_7f010021 = 0x7f010021;
        public static final int attr_7f010022 = 0x7f010022;
        public static final int attr_7f010023 = 0x7f010023;
        public static final int attr_7f010024 = 0x7f010024;
        public static final int attr_7f010025 = 0x7f010025;
        public static final int attr_7f010026 = 0x7f010026;
        public static final int attr_7f010027 = 0x7f010027;
        public static final int attr_7f010028 = 0x7f010028;
        public static final int attr_7f010029 = 0x7f010029;
        public static final int attr_7f01002a = 0x7f01002a;
        public static final int attr_7f01002b = 0x7f01002b;
        public static final int attr_7f01002c = 0x7f01002c;
        public static final int attr_7f01002d = 0x7f01002d;
        public static final int attr_7f01002e = 0x7f01002e;
        public static final int attr_7f01002f = 0x7f01002f;
        public static final int attr_7f010030 = 0x7f010030;
        public static final int attr_7f010031 = 0x7f010031;
        /**
         * Last attribute in the run, and also the last member of group_7f010020.
         */
        public static final int attr_7f010032 = 0x7f010032;
    }

    /**
     * Eleven color ids, spread sparsely from 0x7f090008 to 0x7f0900bd; only the listed ones can be
     * reached through this class.
     */
    public static final class Colors {
        public static final int color_7f090008 = 0x7f090008;
        public static final int color_7f09003b = 0x7f09003b;
        public static final int color_7f09003c = 0x7f09003c;
        public static final int color_7f09003d = 0x7f09003d;
        public static final int color_7f090049 = 0x7f090049;
        public static final int color_7f090056 = 0x7f090056;
        public static final int color_7f09007c = 0x7f09007c;
        public static final int color_7f0900a9 = 0x7f0900a9;
        public static final int color_7f0900aa = 0x7f0900aa;
        public static final int color_7f0900ab = 0x7f0900ab;
        public static final int color_7f0900bd = 0x7f0900bd;
    }

    /**
     * Five consecutive dimension ids, 0x7f080004 through 0x7f080008.
     */
    public static final class Dimens {
        public static final int dimen_7f080004 = 0x7f080004;
        public static final int dimen_7f080005 = 0x7f080005;
        public static final int dimen_7f080006 = 0x7f080006;
        public static final int dimen_7f080007 = 0x7f080007;
        public static final int dimen_7f080008 = 0x7f080008;
    }

    /**
     * Drawable ids in ascending order; runs without gaps, such as 0x7f020089 through 0x7f020096,
     * sit between jumps like 0x7f02004e to 0x7f02005b.
     */
    public static final class Drawables {
        public static final int drawable_7f020007 = 0x7f020007;
        public static final int drawable_7f020012 = 0x7f020012;
        public static final int drawable_7f020013 = 0x7f020013;
        public static final int drawable_7f020016 = 0x7f020016;
        public static final int drawable_7f020017 = 0x7f020017;
        public static final int drawable_7f020018 = 0x7f020018;
        public static final int drawable_7f020019 = 0x7f020019;
        public static final int drawable_7f02002f = 0x7f02002f;
        public static final int drawable_7f020030 = 0x7f020030;
        public static final int drawable_7f020040 = 0x7f020040;
        public static final int drawable_7f020041 = 0x7f020041;
        public static final int drawable_7f020042 = 0x7f020042;
        public static final int drawable_7f020043 = 0x7f020043;
        public static final int drawable_7f020044 = 0x7f020044;
        public static final int drawable_7f020045 = 0x7f020045;
        public static final int drawable_7f020046 = 0x7f020046;
        public static final int drawable_7f020047 = 0x7f020047;
        public static final int drawable_7f020048 = 0x7f020048;
        public static final int drawable_7f020049 = 0x7f020049;
        public static final int drawable_7f02004a = 0x7f02004a;
        public static final int drawable_7f02004b = 0x7f02004b;
        public static final int drawable_7f02004c = 0x7f02004c;
        public static final int drawable_7f02004d = 0x7f02004d;
        public static final int drawable_7f02004e = 0x7f02004e;
        public static final int drawable_7f02005b = 0x7f02005b;
        public static final int drawable_7f020068 = 0x7f020068;
        public static final int drawable_7f02006f = 0x7f02006f;
        public static final int drawable_7f020076 = 0x7f020076;
        public static final int drawable_7f02007d = 0x7f02007d;
        public static final int drawable_7f02007e = 0x7f02007e;
        public static final int drawable_7f02007f = 0x7f02007f;
        public static final int drawable_7f020080 = 0x7f020080;
        public static final int drawable_7f020089 = 0x7f020089;
        public static final int drawable_7f02008a = 0x7f02008a;
        public static final int drawable_7f02008b = 0x7f02008b;
        public static final int drawable_7f02008c = 0x7f02008c;
        public static final int drawable_7f02008d = 0x7f02008d;
        public static final int drawable_7f02008e = 0x7f02008e;
        public static final int drawable_7f02008f = 0x7f02008f;
        public static final int drawable_7f020090 = 0x7f020090;
        public static final int drawable_7f020091 = 0x7f020091;
        public static final int drawable_7f020092 = 0x7f020092;
        public static final int drawable_7f020093 = 0x7f020093;
        public static final int drawable_7f020094 = 0x7f020094;
        public static final int drawable_7f020095 = 0x7f020095;
        public static final int drawable_7f020096 = 0x7f020096;
        public static final int drawable_7f0200b1 = 0x7f0200b1;
        public static final int drawable_7f0200b3 = 0x7f0200b3;
        public static final int drawable_7f0200b4 = 0x7f0200b4;
        public static final int drawable_7f0200b5 = 0x7f0200b5;
        public static final int drawable_7f0200b8 = 0x7f0200b8;
        public static final int drawable_7f0200d5 = 0x7f0200d5;
        public static final int drawable_7f0200d6 = 0x7f0200d6;
    }

    /**
     * View ids: the literal entries ascend with several gaps. The last two entries read their
     * values from R.id instead of holding a literal, so they follow whatever the resource build
     * assigns.
     */
    public static final class Ids {
        public static final int id_7f0a0000 = 0x7f0a0000;
        public static final int id_7f0a0001 = 0x7f0a0001;
        public static final int id_7f0a0002 = 0x7f0a0002;
        public static final int id_7f0a0003 = 0x7f0a0003;
        public static final int id_7f0a0004 = 0x7f0a0004;
        public static final int id_7f0a0005 = 0x7f0a0005;
        public static final int id_7f0a0006 = 0x7f0a0006;
        public static final int id_7f0a0007 = 0x7f0a0007;
        public static final int id_7f0a0008 = 0x7f0a0008;
        public static final int id_7f0a0009 = 0x7f0a0009;
        public static final int id_7f0a000a = 0x7f0a000a;
        public static final int id_7f0a000b = 0x7f0a000b;
        public static final int id_7f0a000c = 0x7f0a000c;
        public static final int id_7f0a000d = 0x7f0a000d;
        public static final int id_7f0a000e = 0x7f0a000e;
        public static final int id_7f0a000f = 0x7f0a000f;
        public static final int id_7f0a0010 = 0x7f0a0010;
        public static final int id_7f0a001f = 0x7f0a001f;
        public static final int id_7f0a0047 = 0x7f0a0047;
        public static final int id_7f0a0076 = 0x7f0a0076;
        public static final int id_7f0a0083 = 0x7f0a0083;
        public static final int id_7f0a0084 = 0x7f0a0084;
        public static final int id_7f0a0085 = 0x7f0a0085;
        public static final int id_7f0a0086 = 0x7f0a0086;
        public static final int id_7f0a0087 = 0x7f0a0087;
        public static final int id_7f0a0088 = 0x7f0a0088;
        public static final int id_7f0a0089 = 0x7f0a0089;
        public static final int id_7f0a008a = 0x7f0a008a;
        public static final int id_7f0a008b = 0x7f0a008b;
        public static final int id_7f0a008c = 0x7f0a008c;
        public static final int id_7f0a008d = 0x7f0a008d;
        public static final int id_7f0a008e = 0x7f0a008e;
        public static final int id_7f0a008f = 0x7f0a008f;
        public static final int id_7f0a0090 = 0x7f0a0090;
        public static final int id_7f0a0091 = 0x7f0a0091;
        public static final int id_7f0a0098 = 0x7f0a0098;
        public static final int id_7f0a0099 = 0x7f0a0099;
        public static final int id_7f0a009a = 0x7f0a009a;
        public static final int id_7f0a009b = 0x7f0a009b;
        public static final int id_7f0a009c = 0x7f0a009c;
        public static final int id_7f0a009d = 0x7f0a009d;
        public static final int id_7f0a009e = 0x7f0a009e;
        public static final int id_7f0a009f = 0x7f0a009f;
        public static final int id_7f0a00a0 = 0x7f0a00a0;
        public static final int id_7f0a00a1 = 0x7f0a00a1;
        public static final int id_7f0a00a2 = 0x7f0a00a2;
        public static final int id_7f0a00f0 = 0x7f0a00f0;
        public static final int id_7f0a00f1 = 0x7f0a00f1;
        public static final int id_7f0a00f2 = 0x7f0a00f2;
        public static final int id_7f0a00f3 = 0x7f0a00f3;
        public static final int id_7f0a00f4 = 0x7f0a00f4;
        public static final int id_7f0a00f5 = 0x7f0a00f5;
        public static final int id_7f0a00f6 = 0x7f0a00f6;
        public static final int id_7f0a00f7 = 0x7f0a00f7;
        public static final int id_7f0a00f8 = 0x7f0a00f8;
        public static final int id_7f0a00f9 = 0x7f0a00f9;
        public static final int id_7f0a00fa = 0x7f0a00fa;
        public static final int id_7f0a0109 = 0x7f0a0109;
        public static final int id_7f0a010a = 0x7f0a010a;
        public static final int id_7f0a010b = 0x7f0a010b;
        public static final int id_7f0a010c = 0x7f0a010c;
        public static final int id_7f0a010d = 0x7f0a010d;
        public static final int id_7f0a010e = 0x7f0a010e;
        public static final int id_7f0a010f = 0x7f0a010f;
        public static final int id_7f0a0110 = 0x7f0a0110;
        public static final int id_7f0a0111 = 0x7f0a0111;
        public static final int id_7f0a0112 = 0x7f0a0112;
        public static final int id_7f0a0113 = 0x7f0a0113;
        public static final int id_7f0a0114 = 0x7f0a0114;
        public static final int id_7f0a0115 = 0x7f0a0115;
        public static final int id_7f0a0116 = 0x7f0a0116;
        public static final int id_7f0a0117 = 0x7f0a0117;
        public static final int id_7f0a0118 = 0x7f0a0118;
        public static final int id_7f0a0119 = 0x7f0a0119;
        public static final int id_7f0a011a = 0x7f0a011a;
        public static final int id_7f0a011f = 0x7f0a011f;
        public static final int id_7f0a0120 = 0x7f0a0120;
        public static final int id_7f0a0121 = 0x7f0a0121;
        public static final int id_7f0a0122 = 0x7f0a0122;
        public static final int id_7f0a0125 = 0x7f0a0125;
        public static final int id_7f0a0126 = 0x7f0a0126;
        public static final int id_7f0a0127 = 0x7f0a0127;
        public static final int id_7f0a0128 = 0x7f0a0128;
        public static final int id_7f0a0129 = 0x7f0a0129;
        public static final int id_7f0a012a = 0x7f0a012a;
        /**
         * If the R.id field is itself a compile-time constant, javac inlines it here as well.
         * Otherwise it is read when this nested class is initialized.
         */
        public static final int fragment_container = com.zd.zhaohuaxishi.R.id.fragment_container;
        public static final int toast_message = com.zd.zhaohuaxishi.R.id.toast_message;
    }

    /**
     * Seven integer resource ids, listed in ascending order with gaps.
     */
    public static final class Ints {
        public static final int integer_7f070000 = 0x7f070000;
        public static final int integer_7f070001 = 0x7f070001;
        public static final int integer_7f070007 = 0x7f070007;
        public static final int integer_7f07000d = 0x7f07000d;
        public static final int integer_7f07000e = 0x7f07000e;
        public static final int integer_7f070012 = 0x7f070012;
        public static final int integer_7f07003b = 0x7f07003b;
    }

    /**
     * Eight literal layout ids, then two entries taken from R.layout in the same way as the
     * forwarded view ids above.
     */
    public static final class Layouts {
        public static final int layout_7f050003 = 0x7f050003;
        public static final int layout_7f050006 = 0x7f050006;
        public static final int layout_7f050007 = 0x7f050007;
        public static final int layout_7f05000c = 0x7f05000c;
        public static final int layout_7f05000d = 0x7f05000d;
        public static final int layout_7f05000e = 0x7f05000e;
        public static final int layout_7f050011 = 0x7f050011;
        public static final int layout_7f050012 = 0x7f050012;
        public static final int aty_fragment_container = com.zd.zhaohuaxishi.R.layout.aty_fragment_container;
        public static final int custom_toast = com.zd.zhaohuaxishi.R.layout.custom_toast;
    }

    /**
     * Seventeen string ids: 0x7f060000 to 0x7f060003, then 0x7f060008 to 0x7f060014 without gaps.
     */
    public static final class Strings {
        public static final int string_7f060000 = 0x7f060000;
        public static final int string_7f060001 = 0x7f060001;
        public static final int string_7f060002 = 0x7f060002;
        public static final int string_7f060003 = 0x7f060003;
        public static final int string_7f060008 = 0x7f060008;
        public static final int string_7f060009 = 0x7f060009;
        public static final int string_7f06000a = 0x7f06000a;
        public static final int string_7f06000b = 0x7f06000b;
        public static final int string_7f06000c = 0x7f06000c;
        public static final int string_7f06000d = 0x7f06000d;
        public static final int string_7f06000e = 0x7f06000e;
        public static final int string_7f06000f = 0x7f06000f;
        public static final int string_7f060010 = 0x7f060010;
        public static final int string_7f060011 = 0x7f060011;
        public static final int string_7f060012 = 0x7f060012;
        public static final int string_7f060013 = 0x7f060013;
        public static final int string_7f060014 = 0x7f060014;
    }

    /**
     * Each int[] group lists attribute ids from Attrs in a fixed order. Each int after a group is
     * the zero-based position of one attribute in that group. Android's obtainStyledAttributes
     * returns values in the order of the array passed to it, so these positions index that result.
     * For example, the value for 0x7f01000a in group_7f010003 sits at index 7.
     */
    public static final class Styleable {
        /**
         * Three attributes, 0x7f010000 to 0x7f010002, at positions 0 to 2.
         */
        public static final int[] group_7f010000 = {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
         * Positions must follow the array order; reordering an array without renumbering its
         * constants makes a lookup read the wrong attribute.
         */
        public static final int group_7f010000_attr_7f010000 = 0;
        public static final int group_7f010000_attr_7f010001 = 1;
        public static final int group_7f010000_attr_7f010002 = 2;
        /**
         * Fourteen attributes; each position equals the attribute id minus 0x7f010003, so
         * 0x7f01000a minus 0x7f010003 gives 7.
         */
        public static final int[] group_7f010003 = {
                0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
                0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static final int group_7f010003_attr_7f010003 = 0;
        public static final int group_7f010003_attr_7f010004 = 1;
        public static final int group_7f010003_attr_7f010005 = 2;
        public static final int group_7f010003_attr_7f010006 = 3;
        public static final int group_7f010003_attr_7f010007 = 4;
        public static final int group_7f010003_attr_7f010008 = 5;
        public static final int group_7f010003_attr_7f010009 = 6;
        public static final int group_7f010003_attr_7f01000a = 7;
        public static final int group_7f010003_attr_7f01000b = 8;
        public static final int group_7f010003_attr_7f01000c = 9;
        public static final int group_7f010003_attr_7f01000d = 10;
        public static final int group_7f010003_attr_7f01000e = 11;
        public static final int group_7f010003_attr_7f01000f = 12;
        /**
         * Position 13 is the last one, since this group's array has length 14.
         */
        public static final int group_7f010003_attr_7f010010 = 13;
        /**
         * Fifteen attributes, 0x7f010011 to 0x7f01001f; the position is the id minus 0x7f010011,
         * so 0x7f01001f maps to 14.
         */
        public static final int[] group_7f010011 = {
                0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
                0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f
        };
        public static final int group_7f010011_attr_7f010011 = 0;
        public static final int group_7f010011_attr_7f010012 = 1;
        public static final int group_7f010011_attr_7f010013 = 2;
        public static final int group_7f010011_attr_7f010014 = 3;
        public static final int group_7f010011_attr_7f010015 = 4;
        public static final int group_7f010011_attr_7f010016 = 5;
        public static final int group_7f010011_attr_7f010017 = 6;
        public static final int group_7f010011_attr_7f010018 = 7;
        public static final int group_7f010011_attr_7f010019 = 8;
        public static final int group_7f010011_attr_7f01001a = 9;
        public static final int group_7f010011_attr_7f01001b = 10;
        public static final int group_7f010011_attr_7f01001c = 11;
        public static final int group_7f010011_attr_7f01001d = 12;
        public static final int group_7f010011_attr_7f01001e = 13;
        public static final int group_7f010011_attr_7f01001f = 14;
        /**
         * Nineteen attributes, the largest group; the position is the id minus 0x7f010020, giving
         * 0 through 18.
         */
        public static final int[] group_7f010020 = {
                0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
                0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032
        };
        public static final int group_7f010020_attr_7f010020 = 0;
        public static final int group_7f010020_attr_7f010021 = 1;
        public static final int group_7f010020_attr_7f010022 = 2;
        public static final int group_7f010020_attr_7f010023 = 3;
        public static final int group_7f010020_attr_7f010024 = 4;
        public static final int group_7f010020_attr_7f010025 = 5;
        public static final int group_7f010020_attr_7f010026 = 6;
        public static final int group_7f010020_attr_7f010027 = 7;
        public static final int group_7f010020_attr_7f010028 = 8;
        public static final int group_7f010020_attr_7f010029 = 9;
        public static final int group_7f010020_attr_7f01002a = 10;
        public static final int group_7f010020_attr_7f01002b = 11;
        public static final int group_7f010020_attr_7f01002c = 12;
        public static final int group_7f010020_attr_7f01002d = 13;
        public static final int group_7f010020_attr_7f01002e = 14;
        public static final int group_7f010020_attr_7f01002f = 15;
        public static final int group_7f010020_attr_7f010030 = 16;
        public static final int group_7f010020_attr_7f010031 = 17;
        /**
         * Index 18 is the last one, since the array has length 19; any higher index falls outside
         * this group.
         */
        public static final int group_7f010020_attr_7f010032 = 18;
    }
}
