/*
 * Holds two sets of int constants and nothing else: a nearly unbroken run of literal ids whose
 * names give each value in hexadecimal, and aliases that each copy one field of the app's R.raw
 * class. The literals are fixed numbers that do not follow any later change in R, while each alias
 * takes whatever value R.raw holds for its file. Nothing here opens, reads or compiles the raw
 * files; the class only supplies their ids.
 */
package app.resid;

import photo.view.hd.gallery.R;

/**
 * This is a utility class providing resource ids.
 */
public final class ResIdsTertiary {
    
    /**
     * 2131755008 is 0x7F100000, which is 0x7F000000 (2130706432) plus 0x100000 (1048576). Each
     * later literal is this base plus its own hex suffix, and the compiler does not check that
     * name and value agree.
     */
    public static final int ID_7F100000 = 2131755008;

    public static final int ID_7F100001 = 2131755009;

    public static final int ID_7F100002 = 2131755010;

    public static final int ID_7F100003 = 2131755011;

    public static final int ID_7F100004 = 2131755012;

    public static final int ID_7F100005 = 2131755013;

    public static final int ID_7F100006 = 2131755014;

    public static final int ID_7F100007 = 2131755015;

    public static final int ID_7F100008 = 2131755016;

    public static final int ID_7F100009 = 2131755017;

    /**
     * Up to suffix 0x12 the run has no gaps, so each value is the previous one plus one. For
     * example, 0x0A gives 2131755008 plus 10, which is 2131755018.
     */
    public static final int ID_7F10000A = 2131755018;

    public static final int ID_7F10000B = 2131755019;

    public static final int ID_7F10000C = 2131755020;

    public static final int ID_7F10000D = 2131755021;

    public static final int ID_7F10000E = 2131755022;

    public static final int ID_7F10000F = 2131755023;

    public static final int ID_7F100010 = 2131755024;

    public static final int ID_7F100011 = 2131755025;

    public static final int ID_7F100012 = 2131755026;

    /**
     * Suffix 0x13 has no field, so 0x12 (2131755026) is followed directly by 0x14 (2131755028).
     */
    public static final int ID_7F100014 = 2131755028;

    public static final int ID_7F100015 = 2131755029;

    public static final int ID_7F100016 = 2131755030;

    public static final int ID_7F100017 = 2131755031;

    public static final int ID_7F100018 = 2131755032;

    public static final int ID_7F100019 = 2131755033;

    public static final int ID_7F10001A = 2131755034;

    public static final int ID_7F10001B = 2131755035;

    public static final int ID_7F10001C = 2131755036;

    public static final int ID_7F10001D = 2131755037;

    public static final int ID_7F10001E = 2131755038;

    public static final int ID_7F10001F = 2131755039;

    public static final int ID_7F100020 = 2131755040;

    public static final int ID_7F100021 = 2131755041;

    public static final int ID_7F100022 = 2131755042;

    public static final int ID_7F100023 = 2131755043;

    public static final int ID_7F100024 = 2131755044;

    public static final int ID_7F100025 = 2131755045;

    public static final int ID_7F100026 = 2131755046;

    public static final int ID_7F100027 = 2131755047;

    public static final int ID_7F100028 = 2131755048;

    public static final int ID_7F100029 = 2131755049;

    public static final int ID_7F10002A = 2131755050;

    public static final int ID_7F10002B = 2131755051;

    public static final int ID_7F10002C = 2131755052;

    public static final int ID_7F10002D = 2131755053;

    public static final int ID_7F10002E = 2131755054;

    public static final int ID_7F10002F = 2131755055;

    public static final int ID_7F100030 = 2131755056;

    public static final int ID_7F100031 = 2131755057;

    public static final int ID_7F100032 = 2131755058;

    public static final int ID_7F100033 = 2131755059;

    public static final int ID_7F100034 = 2131755060;

    public static final int ID_7F100035 = 2131755061;

    public static final int ID_7F100036 = 2131755062;

    public static final int ID_7F100037 = 2131755063;

    public static final int ID_7F100038 = 2131755064;

    public static final int ID_7F100039 = 2131755065;

    public static final int ID_7F10003A = 2131755066;

    public static final int ID_7F10003B = 2131755067;

    public static final int ID_7F10003C = 2131755068;

    public static final int ID_7F10003D = 2131755069;

    public static final int ID_7F10003E = 2131755070;

    public static final int ID_7F10003F = 2131755071;

    public static final int ID_7F100040 = 2131755072;

    public static final int ID_7F100041 = 2131755073;

    public static final int ID_7F100042 = 2131755074;

    public static final int ID_7F100043 = 2131755075;

    public static final int ID_7F100044 = 2131755076;

    public static final int ID_7F100045 = 2131755077;

    public static final int ID_7F100046 = 2131755078;

    public static final int ID_7F100047 = 2131755079;

    public static final int ID_7F100048 = 2131755080;

    public static final int ID_7F100049 = 2131755081;

    public static final int ID_7F10004A = 2131755082;

    public static final int ID_7F10004B = 2131755083;

    public static final int ID_7F10004C = 2131755084;

    public static final int ID_7F10004D = 2131755085;

    public static final int ID_7F10004E = 2131755086;

    public static final int ID_7F10004F = 2131755087;

    public static final int ID_7F100050 = 2131755088;

    public static final int ID_7F100051 = 2131755089;

    public static final int ID_7F100052 = 2131755090;

    public static final int ID_7F100053 = 2131755091;

    public static final int ID_7F100054 = 2131755092;

    public static final int ID_7F100055 = 2131755093;

    public static final int ID_7F100056 = 2131755094;

    public static final int ID_7F100057 = 2131755095;

    public static final int ID_7F100058 = 2131755096;

    public static final int ID_7F100059 = 2131755097;

    public static final int ID_7F10005A = 2131755098;

    public static final int ID_7F10005B = 2131755099;

    public static final int ID_7F10005C = 2131755100;

    public static final int ID_7F10005D = 2131755101;

    public static final int ID_7F10005E = 2131755102;

    public static final int ID_7F10005F = 2131755103;

    /**
     * Worked check: suffix 0x60 is 96, and 2131755008 plus 96 gives 2131755104.
     */
    public static final int ID_7F100060 = 2131755104;

    public static final int ID_7F100061 = 2131755105;

    public static final int ID_7F100062 = 2131755106;

    public static final int ID_7F100063 = 2131755107;

    public static final int ID_7F100064 = 2131755108;

    public static final int ID_7F100065 = 2131755109;

    public static final int ID_7F100066 = 2131755110;

    public static final int ID_7F100067 = 2131755111;

    public static final int ID_7F100068 = 2131755112;

    public static final int ID_7F100069 = 2131755113;

    public static final int ID_7F10006A = 2131755114;

    public static final int ID_7F10006B = 2131755115;

    public static final int ID_7F10006C = 2131755116;

    public static final int ID_7F10006D = 2131755117;

    public static final int ID_7F10006E = 2131755118;

    public static final int ID_7F10006F = 2131755119;

    public static final int ID_7F100070 = 2131755120;

    public static final int ID_7F100071 = 2131755121;

    public static final int ID_7F100072 = 2131755122;

    public static final int ID_7F100073 = 2131755123;

    public static final int ID_7F100074 = 2131755124;

    public static final int ID_7F100075 = 2131755125;

    public static final int ID_7F100076 = 2131755126;

    public static final int ID_7F100077 = 2131755127;

    public static final int ID_7F100078 = 2131755128;

    public static final int ID_7F100079 = 2131755129;

    public static final int ID_7F10007A = 2131755130;

    public static final int ID_7F10007B = 2131755131;

    public static final int ID_7F10007C = 2131755132;

    public static final int ID_7F10007D = 2131755133;

    public static final int ID_7F10007E = 2131755134;

    public static final int ID_7F10007F = 2131755135;

    /**
     * Suffix 0x80 is 128, so the value is 2131755008 plus 128, which is 2131755136.
     */
    public static final int ID_7F100080 = 2131755136;

    public static final int ID_7F100081 = 2131755137;

    public static final int ID_7F100082 = 2131755138;

    public static final int ID_7F100083 = 2131755139;

    public static final int ID_7F100084 = 2131755140;

    public static final int ID_7F100085 = 2131755141;

    public static final int ID_7F100086 = 2131755142;

    public static final int ID_7F100087 = 2131755143;

    public static final int ID_7F100088 = 2131755144;

    public static final int ID_7F100089 = 2131755145;

    public static final int ID_7F10008A = 2131755146;

    public static final int ID_7F10008B = 2131755147;

    public static final int ID_7F10008C = 2131755148;

    public static final int ID_7F10008D = 2131755149;

    public static final int ID_7F10008E = 2131755150;

    /**
     * Suffix 0x8F has no field, so 0x8E (2131755150) is followed by 0x90 (2131755152), two apart.
     */
    public static final int ID_7F100090 = 2131755152;

    public static final int ID_7F100091 = 2131755153;

    public static final int ID_7F100092 = 2131755154;

    public static final int ID_7F100093 = 2131755155;

    public static final int ID_7F100094 = 2131755156;

    public static final int ID_7F100095 = 2131755157;

    public static final int ID_7F100096 = 2131755158;

    public static final int ID_7F100097 = 2131755159;

    public static final int ID_7F100098 = 2131755160;

    public static final int ID_7F100099 = 2131755161;

    public static final int ID_7F10009A = 2131755162;

    public static final int ID_7F10009B = 2131755163;

    public static final int ID_7F10009C = 2131755164;

    public static final int ID_7F10009D = 2131755165;

    public static final int ID_7F10009E = 2131755166;

    public static final int ID_7F10009F = 2131755167;

    public static final int ID_7F1000A0 = 2131755168;

    public static final int ID_7F1000A1 = 2131755169;

    public static final int ID_7F1000A2 = 2131755170;

    public static final int ID_7F1000A3 = 2131755171;

    public static final int ID_7F1000A4 = 2131755172;

    public static final int ID_7F1000A5 = 2131755173;

    public static final int ID_7F1000A6 = 2131755174;

    /**
     * Suffixes 0xA7 and 0xA8 are absent, so the values go from 2131755174 to 2131755177, three
     * apart.
     */
    public static final int ID_7F1000A9 = 2131755177;

    public static final int ID_7F1000AA = 2131755178;

    public static final int ID_7F1000AB = 2131755179;

    public static final int ID_7F1000AC = 2131755180;

    public static final int ID_7F1000AD = 2131755181;

    public static final int ID_7F1000AE = 2131755182;

    public static final int ID_7F1000AF = 2131755183;

    public static final int ID_7F1000B0 = 2131755184;

    public static final int ID_7F1000B1 = 2131755185;

    public static final int ID_7F1000B2 = 2131755186;

    public static final int ID_7F1000B3 = 2131755187;

    public static final int ID_7F1000B4 = 2131755188;

    public static final int ID_7F1000B5 = 2131755189;

    /**
     * 0xB6 ends the literal run at 2131755190, which is 182 past the base 2131755008.
     */
    public static final int ID_7F1000B6 = 2131755190;

    /** The GPU filters' raw resources: fragment shaders, a tone map and lookup tables. */
    public static final int bw_fsh = R.raw.bw_fsh;
    /**
     * Each alias here takes the R.raw field with exactly its own name, so alias and file name
     * match in every case. Removing or renaming one of these raw files stops this class from
     * compiling.
     */
    public static final int bw1_fsh = R.raw.bw1_fsh;
    public static final int bw2_fsh = R.raw.bw2_fsh;
    public static final int bw3_fsh = R.raw.bw3_fsh;
    public static final int inkwell_fsh = R.raw.inkwell_fsh;
    public static final int selective_color_fsh = R.raw.selective_color_fsh;
    public static final int yellowing_fsh = R.raw.yellowing_fsh;
    public static final int gb_fsh = R.raw.gb_fsh;
    public static final int rb_fsh = R.raw.rb_fsh;
    public static final int rg_fsh = R.raw.rg_fsh;
    public static final int rgb_fsh = R.raw.rgb_fsh;
    /**
     * The numbered pixel and swirl variants are separate raw files, each with its own R.raw id.
     * Nothing in this class orders or groups them beyond their names.
     */
    public static final int pixel1_fsh = R.raw.pixel1_fsh;
    public static final int pixel2_fsh = R.raw.pixel2_fsh;
    public static final int pixel3_fsh = R.raw.pixel3_fsh;
    public static final int pixel4_fsh = R.raw.pixel4_fsh;
    public static final int shake_fsh = R.raw.shake_fsh;
    public static final int soul_fsh = R.raw.soul_fsh;
    public static final int swirl1_fsh = R.raw.swirl1_fsh;
    public static final int swirl2_fsh = R.raw.swirl2_fsh;
    /**
     * inkwell_texture is its own R.raw entry, apart from inkwell_fsh, and nothing in this class
     * pairs the two.
     */
    public static final int inkwell_texture = R.raw.inkwell_texture;
    /**
     * bw4_filter continues the bw numbering of bw_fsh to bw3_fsh but ends in _filter instead of
     * _fsh. A lookup keyed on the _fsh suffix would therefore not match it.
     */
    public static final int bw4_filter = R.raw.bw4_filter;
    /**
     * steel_filter, like bw4_filter, ends in _filter, and these two are the only aliases here with
     * that suffix.
     */
    public static final int steel_filter = R.raw.steel_filter;
}
