package com.hihonor.uikit.hwlunar;

public final class R {
    private R() {}

    public static final class string {
        public static final int gan_ding = 2131756168;
        public static final int gan_gen = 2131756169;
        public static final int gan_gui = 2131756170;
        public static final int gan_ji = 2131756171;
        public static final int gan_jia = 2131756172;
        public static final int gan_ren = 2131756173;
        public static final int gan_wu = 2131756174;
        public static final int gan_xin = 2131756175;
        public static final int gan_yi = 2131756176;
        private string() {}

        public static final int dog = 2131755560;

        public static final int dongyue = 2131755561;

        public static final int dongyue1 = 2131755562;

        public static final int dragon = 2131755563;

        public static final int eight = 2131755862;

        public static final int five = 2131756150;

        public static final int four = 2131756156;

        public static final int gan_bing = 2131756167;

        public static final int pig = 2131756384;

        public static final int rabbit = 2131756390;

        public static final int run = 2131756797;

        public static final int run1 = 2131756798;

        public static final int seven = 2131756871;

        public static final int sheep = 2131756872;

        public static final int six = 2131756889;

        public static final int snake = 2131756991;

        public static final int ten = 2131757021;

        public static final int three = 2131757032;

        public static final int tiger = 2131757033;

        public static final int two = 2131757045;

        public static final int zero = 2131757077;

        public static final int zhengyue = 2131757078;

        public static final int cattle = 2131755350;

        public static final int chicken = 2131755385;

        public static final int chinese_chu = 2131755389;

        public static final int chinese_month = 2131755390;

        public static final int chinese_month1 = 2131755391;

        public static final int chinese_thirty = 2131755392;

        public static final int chinese_thirty1 = 2131755393;

        public static final int chinese_twenty = 2131755394;

        public static final int chinese_twenty1 = 2131755395;

        public static final int chinese_year1 = 2131755397;

        public static final int layue = 2131756251;

        public static final int layue1 = 2131756252;

        public static final int lunar_month = 2131756262;

        public static final int monkey = 2131756300;

        public static final int mouse = 2131756303;

        public static final int nine = 2131756344;

        public static final int one = 2131756356;

        public static final int horse = 2131756193;

        public static final int jian_cattle = 2131756215;

        public static final int jian_chicken = 2131756216;

        public static final int jian_dog = 2131756217;

        public static final int jian_dragon = 2131756218;

        public static final int jian_eight = 2131756219;

        public static final int jian_five = 2131756220;

        public static final int jian_four = 2131756221;

        public static final int jian_horse = 2131756222;

        public static final int jian_monkey = 2131756223;

        public static final int jian_mouse = 2131756224;

        public static final int jian_nine = 2131756225;

        public static final int jian_one = 2131756226;

        public static final int jian_pig = 2131756227;

        public static final int jian_rabbit = 2131756228;

        public static final int jian_seven = 2131756229;

        public static final int jian_sheep = 2131756230;

        public static final int jian_six = 2131756231;

        public static final int jian_snake = 2131756232;

        public static final int jian_ten = 2131756233;

        public static final int jian_three = 2131756234;

        public static final int jian_tiger = 2131756235;

        public static final int jian_two = 2131756236;

        public static final int jian_zhi_chen = 2131756237;

        public static final int jian_zhi_chu = 2131756238;

        public static final int jian_zhi_hai = 2131756239;

        public static final int jian_zhi_mao = 2131756240;

        public static final int jian_zhi_shen = 2131756241;

        public static final int jian_zhi_si = 2131756242;

        public static final int jian_zhi_wei = 2131756243;

        public static final int jian_zhi_wu = 2131756244;

        public static final int jian_zhi_xu = 2131756245;

        public static final int jian_zhi_yin = 2131756246;

        public static final int jian_zhi_you = 2131756247;

        public static final int jian_zhi_zi = 2131756248;

        public static final int lunarcalendar = 2131756263;

        public static final int chinese_year = 2131755396;

        public static final int china_lunar_frist_day_of_mouth = 2131755388;

        public static final int week_sunday = 2131757057;

        public static final int zhi_chen = 2131757079;

        public static final int zhi_chu = 2131757080;

        public static final int zhi_hai = 2131757081;

        public static final int zhi_mao = 2131757082;

        public static final int zhi_shen = 2131757083;

        public static final int zhi_si = 2131757084;

        public static final int zhi_wei = 2131757085;

        public static final int zhi_wu = 2131757086;

        public static final int zhi_xu = 2131757087;

        public static final int zhi_yin = 2131757088;

        public static final int zhi_you = 2131757089;

        public static final int zhi_zi = 2131757090;
    }

    public static final class raw {
        private raw() {}

        public static final int all_month = 2131689472;

        public static final int year_1898 = 2131689478;

        public static final int year_1899 = 2131689479;

        public static final int year_1900 = 2131689480;

        public static final int year_1901 = 2131689481;

        public static final int year_1902 = 2131689482;

        public static final int year_1903 = 2131689483;

        public static final int year_1904 = 2131689484;

        public static final int year_1905 = 2131689485;

        public static final int year_1906 = 2131689486;

        public static final int year_1907 = 2131689487;

        public static final int year_1908 = 2131689488;

        public static final int year_1909 = 2131689489;

        public static final int year_1910 = 2131689490;

        public static final int year_1911 = 2131689491;

        public static final int year_1912 = 2131689492;

        public static final int year_1913 = 2131689493;

        public static final int year_1914 = 2131689494;

        public static final int year_1915 = 2131689495;

        public static final int year_1916 = 2131689496;

        public static final int year_1917 = 2131689497;

        public static final int year_1918 = 2131689498;

        public static final int year_1919 = 2131689499;

        public static final int year_1920 = 2131689500;

        public static final int year_1921 = 2131689501;

        public static final int year_1922 = 2131689502;

        public static final int year_1923 = 2131689503;

        public static final int year_1924 = 2131689504;

        public static final int year_1925 = 2131689505;

        public static final int year_1926 = 2131689506;

        public static final int year_1927 = 2131689507;

        public static final int year_1928 = 2131689508;

        public static final int year_1929 = 2131689509;

        public static final int year_1930 = 2131689510;

        public static final int year_1931 = 2131689511;

        public static final int year_1932 = 2131689512;

        public static final int year_1933 = 2131689513;

        public static final int year_1934 = 2131689514;

        public static final int year_1935 = 2131689515;

        public static final int year_1936 = 2131689516;

        public static final int year_1937 = 2131689517;

        public static final int year_1938 = 2131689518;

        public static final int year_1939 = 2131689519;

        public static final int year_1940 = 2131689520;

        public static final int year_1941 = 2131689521;

        public static final int year_1942 = 2131689522;

        public static final int year_1943 = 2131689523;

        public static final int year_1944 = 2131689524;

        public static final int year_1945 = 2131689525;

        public static final int year_1946 = 2131689526;

        public static final int year_1947 = 2131689527;

        public static final int year_1948 = 2131689528;

        public static final int year_1949 = 2131689529;

        public static final int year_1950 = 2131689530;

        public static final int year_1951 = 2131689531;

        public static final int year_1952 = 2131689532;

        public static final int year_1953 = 2131689533;

        public static final int year_1954 = 2131689534;

        public static final int year_1955 = 2131689535;

        public static final int year_1956 = 2131689536;

        public static final int year_1957 = 2131689537;

        public static final int year_1958 = 2131689538;

        public static final int year_1959 = 2131689539;

        public static final int year_1960 = 2131689540;

        public static final int year_1961 = 2131689541;

        public static final int year_1962 = 2131689542;

        public static final int year_1963 = 2131689543;

        public static final int year_1964 = 2131689544;

        public static final int year_1965 = 2131689545;

        public static final int year_1966 = 2131689546;

        public static final int year_1967 = 2131689547;

        public static final int year_1968 = 2131689548;

        public static final int year_1969 = 2131689549;

        public static final int year_1970 = 2131689550;

        public static final int year_1971 = 2131689551;

        public static final int year_1972 = 2131689552;

        public static final int year_1973 = 2131689553;

        public static final int year_1974 = 2131689554;

        public static final int year_1975 = 2131689555;

        public static final int year_1976 = 2131689556;

        public static final int year_1977 = 2131689557;

        public static final int year_1978 = 2131689558;

        public static final int year_1979 = 2131689559;

        public static final int year_1980 = 2131689560;

        public static final int year_1981 = 2131689561;

        public static final int year_1982 = 2131689562;

        public static final int year_1983 = 2131689563;

        public static final int year_1984 = 2131689564;

        public static final int year_1985 = 2131689565;

        public static final int year_1986 = 2131689566;

        public static final int year_1987 = 2131689567;

        public static final int year_1988 = 2131689568;

        public static final int year_1989 = 2131689569;

        public static final int year_1990 = 2131689570;

        public static final int year_1991 = 2131689571;

        public static final int year_1992 = 2131689572;

        public static final int year_1993 = 2131689573;

        public static final int year_1994 = 2131689574;

        public static final int year_1995 = 2131689575;

        public static final int year_1996 = 2131689576;

        public static final int year_1997 = 2131689577;

        public static final int year_1998 = 2131689578;

        public static final int year_1999 = 2131689579;

        public static final int year_2000 = 2131689580;

        public static final int year_2001 = 2131689581;

        public static final int year_2002 = 2131689582;

        public static final int year_2003 = 2131689583;

        public static final int year_2004 = 2131689584;

        public static final int year_2005 = 2131689585;

        public static final int year_2006 = 2131689586;

        public static final int year_2007 = 2131689587;

        public static final int year_2008 = 2131689588;

        public static final int year_2009 = 2131689589;

        public static final int year_2010 = 2131689590;

        public static final int year_2011 = 2131689591;

        public static final int year_2012 = 2131689592;

        public static final int year_2013 = 2131689593;

        public static final int year_2014 = 2131689594;

        public static final int year_2015 = 2131689595;

        public static final int year_2016 = 2131689596;

        public static final int year_2017 = 2131689597;

        public static final int year_2018 = 2131689598;

        public static final int year_2019 = 2131689599;

        public static final int year_2020 = 2131689600;

        public static final int year_2021 = 2131689601;

        public static final int year_2022 = 2131689602;

        public static final int year_2023 = 2131689603;

        public static final int year_2024 = 2131689604;

        public static final int year_2025 = 2131689605;

        public static final int year_2026 = 2131689606;

        public static final int year_2027 = 2131689607;

        public static final int year_2028 = 2131689608;

        public static final int year_2029 = 2131689609;

        public static final int year_2030 = 2131689610;

        public static final int year_2031 = 2131689611;

        public static final int year_2032 = 2131689612;

        public static final int year_2033 = 2131689613;

        public static final int year_2034 = 2131689614;

        public static final int year_2035 = 2131689615;

        public static final int year_2036 = 2131689616;

        public static final int year_2037 = 2131689617;

        public static final int year_2038 = 2131689618;

        public static final int year_2039 = 2131689619;

        public static final int year_2040 = 2131689620;

        public static final int year_2041 = 2131689621;

        public static final int year_2042 = 2131689622;

        public static final int year_2043 = 2131689623;

        public static final int year_2044 = 2131689624;

        public static final int year_2045 = 2131689625;

        public static final int year_2046 = 2131689626;

        public static final int year_2047 = 2131689627;

        public static final int year_2048 = 2131689628;

        public static final int year_2049 = 2131689629;

        public static final int year_2050 = 2131689630;

        public static final int year_2051 = 2131689631;

        public static final int year_2052 = 2131689632;

        public static final int year_2053 = 2131689633;

        public static final int year_2054 = 2131689634;

        public static final int year_2055 = 2131689635;

        public static final int year_2056 = 2131689636;

        public static final int year_2057 = 2131689637;

        public static final int year_2058 = 2131689638;

        public static final int year_2059 = 2131689639;

        public static final int year_2060 = 2131689640;

        public static final int year_2061 = 2131689641;

        public static final int year_2062 = 2131689642;

        public static final int year_2063 = 2131689643;

        public static final int year_2064 = 2131689644;

        public static final int year_2065 = 2131689645;

        public static final int year_2066 = 2131689646;

        public static final int year_2067 = 2131689647;

        public static final int year_2068 = 2131689648;

        public static final int year_2069 = 2131689649;

        public static final int year_2070 = 2131689650;

        public static final int year_2071 = 2131689651;

        public static final int year_2072 = 2131689652;

        public static final int year_2073 = 2131689653;

        public static final int year_2074 = 2131689654;

        public static final int year_2075 = 2131689655;

        public static final int year_2076 = 2131689656;

        public static final int year_2077 = 2131689657;

        public static final int year_2078 = 2131689658;

        public static final int year_2079 = 2131689659;

        public static final int year_2080 = 2131689660;

        public static final int year_2081 = 2131689661;

        public static final int year_2082 = 2131689662;

        public static final int year_2083 = 2131689663;

        public static final int year_2084 = 2131689664;

        public static final int year_2085 = 2131689665;

        public static final int year_2086 = 2131689666;

        public static final int year_2087 = 2131689667;

        public static final int year_2088 = 2131689668;

        public static final int year_2089 = 2131689669;

        public static final int year_2090 = 2131689670;

        public static final int year_2091 = 2131689671;

        public static final int year_2092 = 2131689672;

        public static final int year_2093 = 2131689673;

        public static final int year_2094 = 2131689674;

        public static final int year_2095 = 2131689675;

        public static final int year_2096 = 2131689676;

        public static final int year_2097 = 2131689677;

        public static final int year_2098 = 2131689678;

        public static final int year_2099 = 2131689679;

        public static final int year_2100 = 2131689680;

        public static final int year_2101 = 2131689681;

        public static final int year_2102 = 2131689682;
    }
}
