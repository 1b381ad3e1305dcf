/*
 * Holds a fixed palette of COUIThemeColor values and hands them out by name, as a list, or through
 * a two-key lookup. Each COUIThemeColor is built from two COUIThemeColorTokens sets, and each set
 * receives eleven Compose Color values by position. The colors are written as 0xAARRGGBB literals,
 * so the top byte is alpha. All entries are private vals of one object, created once when the
 * object is first touched and never reassigned, so callers only read them. The overlay function
 * turns a COUIThemeIdentity and a COUIThemeOverlaySet into one of thirty constants by passing the
 * six candidates for that identity to the private pick extension.
 */
package io.github.dortalor.coui.kmp.theme

import androidx.compose.ui.graphics.Color

/**
 * As a Kotlin object there is a single instance, and its vals are initialised in declaration order
 * on first access. The COUIThemeColorTokens arguments are positional, so a value's meaning depends
 * only on its slot. Inserting, dropping or reordering a Color shifts every later slot, so keep
 * exactly eleven per set. In every constant here the third and fourth arguments of a set are
 * equal.
 */
object COUIThemeColors {
    /**
     * Base constant returned by the blue getter and never by overlay. Alpha worked out: 0x26 is
     * 38, so Color(0x260080FF) has alpha 38/255 ≈ 0.15. Likewise 0x4D is 77 ≈ 0.30, 0x1F is 31 ≈
     * 0.12 and 0x66 is 102 = 0.40. The second set steps these up to 0x40 (≈ 0.25) and 0x33 (0.20),
     * and it uses 5C9DFF instead of 1A8CFF in its seventh, ninth and tenth slots.
     */
    private val Blue = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF0080FF), Color(0xFF0080FF), Color(0x260080FF), Color(0x260080FF),
            Color(0x4D0080FF), Color(0x1F0080FF), Color(0x660080FF), Color(0xFF0080FF),
            Color(0xFF0080FF), Color(0xFF0080FF), Color(0x260080FF),
        ),
        COUIThemeColorTokens(
            Color(0xFF1A8CFF), Color(0xFF1A8CFF), Color(0x401A8CFF), Color(0x401A8CFF),
            Color(0x4D1A8CFF), Color(0x331A8CFF), Color(0x665C9DFF), Color(0xFF1A8CFF),
            Color(0xFF5C9DFF), Color(0xFF5C9DFF), Color(0x401A8CFF),
        ),
    )

    /**
     * The first set uses 00BD13 in slots one to six and in slot eleven, and 00990F in slots seven
     * to ten. The second set uses 24B232 throughout. Blue and Green are the only constants whose
     * eleventh slot differs between the two sets.
     */
    private val Green = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF00BD13), Color(0xFF00BD13), Color(0x2600BD13), Color(0x2600BD13),
            Color(0x4D00BD13), Color(0x1F00BD13), Color(0x6600990F), Color(0xFF00990F),
            Color(0xFF00990F), Color(0xFF00990F), Color(0x2600BD13),
        ),
        COUIThemeColorTokens(
            Color(0xFF24B232), Color(0xFF24B232), Color(0x4024B232), Color(0x4024B232),
            Color(0x4D24B232), Color(0x3324B232), Color(0x6624B232), Color(0xFF24B232),
            Color(0xFF24B232), Color(0xFF24B232), Color(0x4024B232),
        ),
    )

    /**
     * Slots seven to ten switch to a second RGB in both sets (DB382C, then FF6C61). The eleventh
     * slot is the same 0x4CEC3E50 in both sets, and RedDefault reuses that exact value.
     */
    private val Red = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFEB3B2F), Color(0xFFEB3B2F), Color(0x26EB3B2F), Color(0x26EB3B2F),
            Color(0x4DEB3B2F), Color(0x1FEB3B2F), Color(0x66DB382C), Color(0xFFDB382C),
            Color(0xFFDB382C), Color(0xFFDB382C), Color(0x4CEC3E50),
        ),
        COUIThemeColorTokens(
            Color(0xFFEB493D), Color(0xFFEB493D), Color(0x40EB493D), Color(0x40EB493D),
            Color(0x4DEB493D), Color(0x33EB493D), Color(0x66FF6C61), Color(0xFFFF6C61),
            Color(0xFFFF6C61), Color(0xFFFF6C61), Color(0x4CEC3E50),
        ),
    )

    /**
     * The second set raises the fifth slot's alpha to 0x66 (0.40) where the first set uses 0x4D
     * (0.30). Both sets end with 0x4CFD8326, which OrangeDefault shares.
     */
    private val Orange = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFF7700), Color(0xFFFF7700), Color(0x26FF7700), Color(0x26FF7700),
            Color(0x4DFF7700), Color(0x1FFF7700), Color(0x66EB6E00), Color(0xFFEB6E00),
            Color(0xFFEB6E00), Color(0xFFEB6E00), Color(0x4CFD8326),
        ),
        COUIThemeColorTokens(
            Color(0xFFF08222), Color(0xFFF08222), Color(0x40F08222), Color(0x40F08222),
            Color(0x66F08222), Color(0x33F08222), Color(0x66F08222), Color(0xFFF08222),
            Color(0xFFF08222), Color(0xFFF08222), Color(0x4CFD8326),
        ),
    )

    /**
     * Follows Orange's layout: the first set has a second RGB (DB9A00) in slots seven to ten, and
     * the second set has alpha 0x66 in its fifth slot. Both sets end with 0x4CFFBB0E, which
     * YellowDefault shares.
     */
    private val Yellow = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFFB200), Color(0xFFFFB200), Color(0x26FFB200), Color(0x26FFB200),
            Color(0x4DFFB200), Color(0x1FFFB200), Color(0x66DB9A00), Color(0xFFDB9A00),
            Color(0xFFDB9A00), Color(0xFFDB9A00), Color(0x4CFFBB0E),
        ),
        COUIThemeColorTokens(
            Color(0xFFE5A100), Color(0xFFE5A100), Color(0x40E5A100), Color(0x40E5A100),
            Color(0x66E5A100), Color(0x33E5A100), Color(0x66E5A100), Color(0xFFE5A100),
            Color(0xFFE5A100), Color(0xFFE5A100), Color(0x4CFFBB0E),
        ),
    )

    /**
     * Returned by overlay for Green with the Default set. Its third and fourth slots use an RGB
     * different from the rest (39BF56, then 2AD181). Like every Default constant here, its second
     * set keeps alpha 0x1F in the sixth slot, where the numbered overlay constants use 0x33.
     */
    private val GreenDefault = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF2FB152), Color(0xFF2FB152), Color(0x2639BF56), Color(0x2639BF56),
            Color(0x4D2FB152), Color(0x1F2FB152), Color(0x662FB152), Color(0xFF2FB152),
            Color(0xFF2FB152), Color(0xFF2FB152), Color(0x4C2EC84E),
        ),
        COUIThemeColorTokens(
            Color(0xFF2EB85A), Color(0xFF2EB85A), Color(0x4D2AD181), Color(0x4D2AD181),
            Color(0x4D2EB85A), Color(0x1F2EB85A), Color(0x662EB85A), Color(0xFF2EB85A),
            Color(0xFF2EB85A), Color(0xFF2EB85A), Color(0x4C2EC84E),
        ),
    )

    /**
     * The second set moves to 00C570 but keeps the first set's eleventh slot. Every constant
     * except Blue and Green has an identical eleventh slot in both sets.
     */
    private val GreenFirst = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF2BD982), Color(0xFF2BD982), Color(0x262BD982), Color(0x262BD982),
            Color(0x4D2BD982), Color(0x1F2BD982), Color(0x662BD982), Color(0xFF2BD982),
            Color(0xFF2BD982), Color(0xFF2BD982), Color(0x4C2BD982),
        ),
        COUIThemeColorTokens(
            Color(0xFF00C570), Color(0xFF00C570), Color(0x4D00C570), Color(0x4D00C570),
            Color(0x4D00C570), Color(0x3300C570), Color(0x6600C570), Color(0xFF00C570),
            Color(0xFF00C570), Color(0xFF00C570), Color(0x4C2BD982),
        ),
    )

    /**
     * Uses one RGB in both sets, so the sets differ only in alpha: 0x26 → 0x4D (0.15 → 0.30) in
     * the third and fourth slots, and 0x1F → 0x33 in the sixth. The same alpha-only pattern holds
     * in GreenFourth, RedFirst, RedSecond, RedFourth, YellowSecond to YellowFourth, OrangeSecond
     * to OrangeFourth, SkyBlueFirst to SkyBlueFourth and all ten Single constants.
     */
    private val GreenSecond = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF59865E), Color(0xFF59865E), Color(0x2659865E), Color(0x2659865E),
            Color(0x4D59865E), Color(0x1F59865E), Color(0x6659865E), Color(0xFF59865E),
            Color(0xFF59865E), Color(0xFF59865E), Color(0x4C59865E),
        ),
        COUIThemeColorTokens(
            Color(0xFF59865E), Color(0xFF59865E), Color(0x4D59865E), Color(0x4D59865E),
            Color(0x4D59865E), Color(0x3359865E), Color(0x6659865E), Color(0xFF59865E),
            Color(0xFF59865E), Color(0xFF59865E), Color(0x4C59865E),
        ),
    )

    /**
     * The RGB changes from 4FCB14 to 1EA800 between the sets, while the eleventh slot stays
     * 0x4C4FCB14 in both.
     */
    private val GreenThird = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF4FCB14), Color(0xFF4FCB14), Color(0x264FCB14), Color(0x264FCB14),
            Color(0x4D4FCB14), Color(0x1F4FCB14), Color(0x664FCB14), Color(0xFF4FCB14),
            Color(0xFF4FCB14), Color(0xFF4FCB14), Color(0x4C4FCB14),
        ),
        COUIThemeColorTokens(
            Color(0xFF1EA800), Color(0xFF1EA800), Color(0x4D1EA800), Color(0x4D1EA800),
            Color(0x4D1EA800), Color(0x331EA800), Color(0x661EA800), Color(0xFF1EA800),
            Color(0xFF1EA800), Color(0xFF1EA800), Color(0x4C4FCB14),
        ),
    )

    /**
     * Returned by overlay for Green with the Fourth set. It reuses 8F9974 in both sets.
     */
    private val GreenFourth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF8F9974), Color(0xFF8F9974), Color(0x268F9974), Color(0x268F9974),
            Color(0x4D8F9974), Color(0x1F8F9974), Color(0x668F9974), Color(0xFF8F9974),
            Color(0xFF8F9974), Color(0xFF8F9974), Color(0x4C8F9974),
        ),
        COUIThemeColorTokens(
            Color(0xFF8F9974), Color(0xFF8F9974), Color(0x4D8F9974), Color(0x4D8F9974),
            Color(0x4D8F9974), Color(0x338F9974), Color(0x668F9974), Color(0xFF8F9974),
            Color(0xFF8F9974), Color(0xFF8F9974), Color(0x4C8F9974),
        ),
    )

    /**
     * The only constant whose second set has different first and second slots (4C65FF, then
     * 5476FF). Its ninth and tenth slots also differ from each other (5476FF, 6B97FF). The second
     * set's third and fourth slots use 0x40 (≈ 0.25), a value every Fifth constant and the five
     * base constants also use there.
     */
    private val GreenFifth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF2D40E9), Color(0xFF2D40E9), Color(0x262D40E9), Color(0x262D40E9),
            Color(0x4D2D40E9), Color(0x1F2D40E9), Color(0x662D40E9), Color(0xFF2D40E9),
            Color(0xFF2D40E9), Color(0xFF2D40E9), Color(0x4C2D40E9),
        ),
        COUIThemeColorTokens(
            Color(0xFF4C65FF), Color(0xFF5476FF), Color(0x404C65FF), Color(0x404C65FF),
            Color(0x4D4C65FF), Color(0x334C65FF), Color(0x664C65FF), Color(0xFF4C65FF),
            Color(0xFF5476FF), Color(0xFF6B97FF), Color(0x4C2D40E9),
        ),
    )

    /**
     * The third and fourth slots use EA3447, while the rest use DF3F3A in the first set and ED413B
     * in the second. The second set raises that pair only to 0x33 (0.20) rather than 0x4D.
     */
    private val RedDefault = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFDF3F3A), Color(0xFFDF3F3A), Color(0x26EA3447), Color(0x26EA3447),
            Color(0x4DDF3F3A), Color(0x1FDF3F3A), Color(0x66DF3F3A), Color(0xFFDF3F3A),
            Color(0xFFDF3F3A), Color(0xFFDF3F3A), Color(0x4CEC3E50),
        ),
        COUIThemeColorTokens(
            Color(0xFFED413B), Color(0xFFED413B), Color(0x33EA3447), Color(0x33EA3447),
            Color(0x4DED413B), Color(0x1FED413B), Color(0x66ED413B), Color(0xFFED413B),
            Color(0xFFED413B), Color(0xFFED413B), Color(0x4CEC3E50),
        ),
    )

    /**
     * Selected by overlay for Red with First. F23D5B fills both sets.
     */
    private val RedFirst = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFF23D5B), Color(0xFFF23D5B), Color(0x26F23D5B), Color(0x26F23D5B),
            Color(0x4DF23D5B), Color(0x1FF23D5B), Color(0x66F23D5B), Color(0xFFF23D5B),
            Color(0xFFF23D5B), Color(0xFFF23D5B), Color(0x4CF23D5B),
        ),
        COUIThemeColorTokens(
            Color(0xFFF23D5B), Color(0xFFF23D5B), Color(0x4DF23D5B), Color(0x4DF23D5B),
            Color(0x4DF23D5B), Color(0x33F23D5B), Color(0x66F23D5B), Color(0xFFF23D5B),
            Color(0xFFF23D5B), Color(0xFFF23D5B), Color(0x4CF23D5B),
        ),
    )

    /**
     * Selected by overlay for Red with Second. B85B57 fills both sets.
     */
    private val RedSecond = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFB85B57), Color(0xFFB85B57), Color(0x26B85B57), Color(0x26B85B57),
            Color(0x4DB85B57), Color(0x1FB85B57), Color(0x66B85B57), Color(0xFFB85B57),
            Color(0xFFB85B57), Color(0xFFB85B57), Color(0x4CB85B57),
        ),
        COUIThemeColorTokens(
            Color(0xFFB85B57), Color(0xFFB85B57), Color(0x4DB85B57), Color(0x4DB85B57),
            Color(0x4DB85B57), Color(0x33B85B57), Color(0x66B85B57), Color(0xFFB85B57),
            Color(0xFFB85B57), Color(0xFFB85B57), Color(0x4CB85B57),
        ),
    )

    /**
     * The second set moves to DE2B70 with alpha 0x4D in slots three and four. Its eleventh slot
     * stays 0x4CE5006E, carried over from the first set.
     */
    private val RedThird = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFE5006E), Color(0xFFE5006E), Color(0x26E5006E), Color(0x26E5006E),
            Color(0x4DE5006E), Color(0x1FE5006E), Color(0x66E5006E), Color(0xFFE5006E),
            Color(0xFFE5006E), Color(0xFFE5006E), Color(0x4CE5006E),
        ),
        COUIThemeColorTokens(
            Color(0xFFDE2B70), Color(0xFFDE2B70), Color(0x4DDE2B70), Color(0x4DDE2B70),
            Color(0x4DDE2B70), Color(0x33DE2B70), Color(0x66DE2B70), Color(0xFFDE2B70),
            Color(0xFFDE2B70), Color(0xFFDE2B70), Color(0x4CE5006E),
        ),
    )

    /**
     * Selected by overlay for Red with Fourth. 9A706C fills both sets.
     */
    private val RedFourth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF9A706C), Color(0xFF9A706C), Color(0x269A706C), Color(0x269A706C),
            Color(0x4D9A706C), Color(0x1F9A706C), Color(0x669A706C), Color(0xFF9A706C),
            Color(0xFF9A706C), Color(0xFF9A706C), Color(0x4C9A706C),
        ),
        COUIThemeColorTokens(
            Color(0xFF9A706C), Color(0xFF9A706C), Color(0x4D9A706C), Color(0x4D9A706C),
            Color(0x4D9A706C), Color(0x339A706C), Color(0x669A706C), Color(0xFF9A706C),
            Color(0xFF9A706C), Color(0xFF9A706C), Color(0x4C9A706C),
        ),
    )

    /**
     * The second set uses EA3939 with alpha 0x40 in the third and fourth slots, and it keeps the
     * first set's 0x4CE32E27 as its last slot.
     */
    private val RedFifth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFE32E27), Color(0xFFE32E27), Color(0x26E32E27), Color(0x26E32E27),
            Color(0x4DE32E27), Color(0x1FE32E27), Color(0x66E32E27), Color(0xFFE32E27),
            Color(0xFFE32E27), Color(0xFFE32E27), Color(0x4CE32E27),
        ),
        COUIThemeColorTokens(
            Color(0xFFEA3939), Color(0xFFEA3939), Color(0x40EA3939), Color(0x40EA3939),
            Color(0x4DEA3939), Color(0x33EA3939), Color(0x66EA3939), Color(0xFFEA3939),
            Color(0xFFEA3939), Color(0xFFEA3939), Color(0x4CE32E27),
        ),
    )

    /**
     * The third and fourth slots use FAC000, at 0x26 in the first set and 0x4D in the second. Both
     * sets end with 0x4CFFBB0E, the same value as Yellow.
     */
    private val YellowDefault = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFFB200), Color(0xFFFFB200), Color(0x26FAC000), Color(0x26FAC000),
            Color(0x4DFFB200), Color(0x1FFFB200), Color(0x66FFB200), Color(0xFFFFB200),
            Color(0xFFFFB200), Color(0xFFFFB200), Color(0x4CFFBB0E),
        ),
        COUIThemeColorTokens(
            Color(0xFFFFBA19), Color(0xFFFFBA19), Color(0x4DFAC000), Color(0x4DFAC000),
            Color(0x4DFFBA19), Color(0x1FFFBA19), Color(0x66FFBA19), Color(0xFFFFBA19),
            Color(0xFFFFBA19), Color(0xFFFFBA19), Color(0x4CFFBB0E),
        ),
    )

    /**
     * FFCC4D in the first set and F2BF41 in the second. The eleventh slot stays 0x4CFFCC4D in
     * both.
     */
    private val YellowFirst = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFFCC4D), Color(0xFFFFCC4D), Color(0x26FFCC4D), Color(0x26FFCC4D),
            Color(0x4DFFCC4D), Color(0x1FFFCC4D), Color(0x66FFCC4D), Color(0xFFFFCC4D),
            Color(0xFFFFCC4D), Color(0xFFFFCC4D), Color(0x4CFFCC4D),
        ),
        COUIThemeColorTokens(
            Color(0xFFF2BF41), Color(0xFFF2BF41), Color(0x4DF2BF41), Color(0x4DF2BF41),
            Color(0x4DF2BF41), Color(0x33F2BF41), Color(0x66F2BF41), Color(0xFFF2BF41),
            Color(0xFFF2BF41), Color(0xFFF2BF41), Color(0x4CFFCC4D),
        ),
    )

    private val YellowSecond = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFB28E2B), Color(0xFFB28E2B), Color(0x26B28E2B), Color(0x26B28E2B),
            Color(0x4DB28E2B), Color(0x1FB28E2B), Color(0x66B28E2B), Color(0xFFB28E2B),
            Color(0xFFB28E2B), Color(0xFFB28E2B), Color(0x4CB28E2B),
        ),
        COUIThemeColorTokens(
            Color(0xFFB28E2B), Color(0xFFB28E2B), Color(0x4DB28E2B), Color(0x4DB28E2B),
            Color(0x4DB28E2B), Color(0x33B28E2B), Color(0x66B28E2B), Color(0xFFB28E2B),
            Color(0xFFB28E2B), Color(0xFFB28E2B), Color(0x4CB28E2B),
        ),
    )

    private val YellowThird = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFFC61A), Color(0xFFFFC61A), Color(0x26FFC61A), Color(0x26FFC61A),
            Color(0x4DFFC61A), Color(0x1FFFC61A), Color(0x66FFC61A), Color(0xFFFFC61A),
            Color(0xFFFFC61A), Color(0xFFFFC61A), Color(0x4CFFC61A),
        ),
        COUIThemeColorTokens(
            Color(0xFFFFC61A), Color(0xFFFFC61A), Color(0x4DFFC61A), Color(0x4DFFC61A),
            Color(0x4DFFC61A), Color(0x33FFC61A), Color(0x66FFC61A), Color(0xFFFFC61A),
            Color(0xFFFFC61A), Color(0xFFFFC61A), Color(0x4CFFC61A),
        ),
    )

    private val YellowFourth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF99856B), Color(0xFF99856B), Color(0x2699856B), Color(0x2699856B),
            Color(0x4D99856B), Color(0x1F99856B), Color(0x6699856B), Color(0xFF99856B),
            Color(0xFF99856B), Color(0xFF99856B), Color(0x4C99856B),
        ),
        COUIThemeColorTokens(
            Color(0xFF99856B), Color(0xFF99856B), Color(0x4D99856B), Color(0x4D99856B),
            Color(0x4D99856B), Color(0x3399856B), Color(0x6699856B), Color(0xFF99856B),
            Color(0xFF99856B), Color(0xFF99856B), Color(0x4C99856B),
        ),
    )

    /**
     * The second set moves from FFC014 to FAC637 at alpha 0x40 in slots three and four, and ends
     * with the first set's 0x4CFFC014.
     */
    private val YellowFifth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFFC014), Color(0xFFFFC014), Color(0x26FFC014), Color(0x26FFC014),
            Color(0x4DFFC014), Color(0x1FFFC014), Color(0x66FFC014), Color(0xFFFFC014),
            Color(0xFFFFC014), Color(0xFFFFC014), Color(0x4CFFC014),
        ),
        COUIThemeColorTokens(
            Color(0xFFFAC637), Color(0xFFFAC637), Color(0x40FAC637), Color(0x40FAC637),
            Color(0x4DFAC637), Color(0x33FAC637), Color(0x66FAC637), Color(0xFFFAC637),
            Color(0xFFFAC637), Color(0xFFFAC637), Color(0x4CFFC014),
        ),
    )

    /**
     * Returned by overlay for the Blue identity with Default. It is a separate instance from the
     * Blue constant behind the blue getter, so editing one leaves the other unchanged. Its third
     * and fourth slots use 007AFF, and both sets end with 0x4C2660F5.
     */
    private val BlueDefault = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF006AFF), Color(0xFF006AFF), Color(0x26007AFF), Color(0x26007AFF),
            Color(0x4D006AFF), Color(0x1F006AFF), Color(0x66006AFF), Color(0xFF006AFF),
            Color(0xFF006AFF), Color(0xFF006AFF), Color(0x4C2660F5),
        ),
        COUIThemeColorTokens(
            Color(0xFF1875F5), Color(0xFF1875F5), Color(0x4D007AFF), Color(0x4D007AFF),
            Color(0x4D1875F5), Color(0x1F1875F5), Color(0x661875F5), Color(0xFF1875F5),
            Color(0xFF1875F5), Color(0xFF1875F5), Color(0x4C2660F5),
        ),
    )

    /**
     * 36D9D9 in the first set and 00BFC0 in the second. The eleventh slot keeps 0x4C36D9D9 in
     * both.
     */
    private val BlueFirst = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF36D9D9), Color(0xFF36D9D9), Color(0x2636D9D9), Color(0x2636D9D9),
            Color(0x4D36D9D9), Color(0x1F36D9D9), Color(0x6636D9D9), Color(0xFF36D9D9),
            Color(0xFF36D9D9), Color(0xFF36D9D9), Color(0x4C36D9D9),
        ),
        COUIThemeColorTokens(
            Color(0xFF00BFC0), Color(0xFF00BFC0), Color(0x4D00BFC0), Color(0x4D00BFC0),
            Color(0x4D00BFC0), Color(0x3300BFC0), Color(0x6600BFC0), Color(0xFF00BFC0),
            Color(0xFF00BFC0), Color(0xFF00BFC0), Color(0x4C36D9D9),
        ),
    )

    /**
     * The eleventh slot's alpha is 0x4D (77) in both sets, as in BlueThird and BlueFourth. Most
     * other constants use 0x4C (76) there, which is 0.302 against 0.298.
     */
    private val BlueSecond = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF437BD6), Color(0xFF437BD6), Color(0x26437BD6), Color(0x26437BD6),
            Color(0x4D437BD6), Color(0x1F437BD6), Color(0x66437BD6), Color(0xFF437BD6),
            Color(0xFF437BD6), Color(0xFF437BD6), Color(0x4D437BD6),
        ),
        COUIThemeColorTokens(
            Color(0xFF578ADA), Color(0xFF578ADA), Color(0x4D578ADA), Color(0x4D578ADA),
            Color(0x4D578ADA), Color(0x33578ADA), Color(0x66578ADA), Color(0xFF578ADA),
            Color(0xFF578ADA), Color(0xFF578ADA), Color(0x4D437BD6),
        ),
    )

    /**
     * 2167FD in the first set and 4D8EFF in the second, with 0x4D2167FD closing both.
     */
    private val BlueThird = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF2167FD), Color(0xFF2167FD), Color(0x262167FD), Color(0x262167FD),
            Color(0x4D2167FD), Color(0x1F2167FD), Color(0x662167FD), Color(0xFF2167FD),
            Color(0xFF2167FD), Color(0xFF2167FD), Color(0x4D2167FD),
        ),
        COUIThemeColorTokens(
            Color(0xFF4D8EFF), Color(0xFF4D8EFF), Color(0x4D4D8EFF), Color(0x4D4D8EFF),
            Color(0x4D4D8EFF), Color(0x334D8EFF), Color(0x664D8EFF), Color(0xFF4D8EFF),
            Color(0xFF4D8EFF), Color(0xFF4D8EFF), Color(0x4D2167FD),
        ),
    )

    /**
     * 828EA6 in the first set and 929CAF in the second, with 0x4D828EA6 closing both.
     */
    private val BlueFourth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF828EA6), Color(0xFF828EA6), Color(0x26828EA6), Color(0x26828EA6),
            Color(0x4D828EA6), Color(0x1F828EA6), Color(0x66828EA6), Color(0xFF828EA6),
            Color(0xFF828EA6), Color(0xFF828EA6), Color(0x4D828EA6),
        ),
        COUIThemeColorTokens(
            Color(0xFF929CAF), Color(0xFF929CAF), Color(0x4D929CAF), Color(0x4D929CAF),
            Color(0x4D929CAF), Color(0x33929CAF), Color(0x66929CAF), Color(0xFF929CAF),
            Color(0xFF929CAF), Color(0xFF929CAF), Color(0x4D828EA6),
        ),
    )

    /**
     * Uses the same two RGB values as Green (00BD13, then 24B232) but not the same tokens. Its
     * first set keeps 00BD13 in slots seven to ten, and its eleventh slot is 0x4C00BD13 in both
     * sets. It is a separate instance, so changes to Green do not reach it.
     */
    private val BlueFifth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF00BD13), Color(0xFF00BD13), Color(0x2600BD13), Color(0x2600BD13),
            Color(0x4D00BD13), Color(0x1F00BD13), Color(0x6600BD13), Color(0xFF00BD13),
            Color(0xFF00BD13), Color(0xFF00BD13), Color(0x4C00BD13),
        ),
        COUIThemeColorTokens(
            Color(0xFF24B232), Color(0xFF24B232), Color(0x4024B232), Color(0x4024B232),
            Color(0x4D24B232), Color(0x3324B232), Color(0x6624B232), Color(0xFF24B232),
            Color(0xFF24B232), Color(0xFF24B232), Color(0x4C00BD13),
        ),
    )

    /**
     * The only Default constant whose second set leaves the third and fourth slots at alpha 0x26.
     * That pair uses FF6436, the RGB of SingleFirst.
     */
    private val OrangeDefault = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFB7C46), Color(0xFFFB7C46), Color(0x26FF6436), Color(0x26FF6436),
            Color(0x4DFB7C46), Color(0x1FFB7C46), Color(0x66FB7C46), Color(0xFFFB7C46),
            Color(0xFFFB7C46), Color(0xFFFB7C46), Color(0x4CFD8326),
        ),
        COUIThemeColorTokens(
            Color(0xFFFE7C48), Color(0xFFFE7C48), Color(0x26FF6436), Color(0x26FF6436),
            Color(0x4DFE7C48), Color(0x1FFE7C48), Color(0x66FE7C48), Color(0xFFFE7C48),
            Color(0xFFFE7C48), Color(0xFFFE7C48), Color(0x4CFD8326),
        ),
    )

    /**
     * FF7733 in the first set and ED6825 in the second. The eleventh slot keeps 0x4CFF7733 in
     * both.
     */
    private val OrangeFirst = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFF7733), Color(0xFFFF7733), Color(0x26FF7733), Color(0x26FF7733),
            Color(0x4DFF7733), Color(0x1FFF7733), Color(0x66FF7733), Color(0xFFFF7733),
            Color(0xFFFF7733), Color(0xFFFF7733), Color(0x4CFF7733),
        ),
        COUIThemeColorTokens(
            Color(0xFFED6825), Color(0xFFED6825), Color(0x4DED6825), Color(0x4DED6825),
            Color(0x4DED6825), Color(0x33ED6825), Color(0x66ED6825), Color(0xFFED6825),
            Color(0xFFED6825), Color(0xFFED6825), Color(0x4CFF7733),
        ),
    )

    /**
     * This constant and the next two, OrangeThird and OrangeFourth, each keep a single RGB across
     * both sets. They are reached through overlay with the Second, Third and Fourth sets.
     */
    private val OrangeSecond = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFAF6533), Color(0xFFAF6533), Color(0x26AF6533), Color(0x26AF6533),
            Color(0x4DAF6533), Color(0x1FAF6533), Color(0x66AF6533), Color(0xFFAF6533),
            Color(0xFFAF6533), Color(0xFFAF6533), Color(0x4CAF6533),
        ),
        COUIThemeColorTokens(
            Color(0xFFAF6533), Color(0xFFAF6533), Color(0x4DAF6533), Color(0x4DAF6533),
            Color(0x4DAF6533), Color(0x33AF6533), Color(0x66AF6533), Color(0xFFAF6533),
            Color(0xFFAF6533), Color(0xFFAF6533), Color(0x4CAF6533),
        ),
    )

    private val OrangeThird = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFF661A), Color(0xFFFF661A), Color(0x26FF661A), Color(0x26FF661A),
            Color(0x4DFF661A), Color(0x1FFF661A), Color(0x66FF661A), Color(0xFFFF661A),
            Color(0xFFFF661A), Color(0xFFFF661A), Color(0x4CFF661A),
        ),
        COUIThemeColorTokens(
            Color(0xFFFF661A), Color(0xFFFF661A), Color(0x4DFF661A), Color(0x4DFF661A),
            Color(0x4DFF661A), Color(0x33FF661A), Color(0x66FF661A), Color(0xFFFF661A),
            Color(0xFFFF661A), Color(0xFFFF661A), Color(0x4CFF661A),
        ),
    )

    private val OrangeFourth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF99725C), Color(0xFF99725C), Color(0x2699725C), Color(0x2699725C),
            Color(0x4D99725C), Color(0x1F99725C), Color(0x6699725C), Color(0xFF99725C),
            Color(0xFF99725C), Color(0xFF99725C), Color(0x4C99725C),
        ),
        COUIThemeColorTokens(
            Color(0xFF99725C), Color(0xFF99725C), Color(0x4D99725C), Color(0x4D99725C),
            Color(0x4D99725C), Color(0x3399725C), Color(0x6699725C), Color(0xFF99725C),
            Color(0xFF99725C), Color(0xFF99725C), Color(0x4C99725C),
        ),
    )

    /**
     * FB6A35 in the first set and FE7848 in the second, at 0x40 in slots three and four. The last
     * slot keeps 0x4CFB6A35 in both.
     */
    private val OrangeFifth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFB6A35), Color(0xFFFB6A35), Color(0x26FB6A35), Color(0x26FB6A35),
            Color(0x4DFB6A35), Color(0x1FFB6A35), Color(0x66FB6A35), Color(0xFFFB6A35),
            Color(0xFFFB6A35), Color(0xFFFB6A35), Color(0x4CFB6A35),
        ),
        COUIThemeColorTokens(
            Color(0xFFFE7848), Color(0xFFFE7848), Color(0x40FE7848), Color(0x40FE7848),
            Color(0x4DFE7848), Color(0x33FE7848), Color(0x66FE7848), Color(0xFFFE7848),
            Color(0xFFFE7848), Color(0xFFFE7848), Color(0x4CFB6A35),
        ),
    )

    /**
     * Has the same RGB, 38D7D5, as SingleThird. The two differ only in the second set's sixth
     * slot, 0x1F here against 0x33 there, so swapping one for the other changes that slot.
     */
    private val SkyBlueDefault = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF38D7D5), Color(0xFF38D7D5), Color(0x2638D7D5), Color(0x2638D7D5),
            Color(0x4D38D7D5), Color(0x1F38D7D5), Color(0x6638D7D5), Color(0xFF38D7D5),
            Color(0xFF38D7D5), Color(0xFF38D7D5), Color(0x4C38D7D5),
        ),
        COUIThemeColorTokens(
            Color(0xFF38D7D5), Color(0xFF38D7D5), Color(0x4D38D7D5), Color(0x4D38D7D5),
            Color(0x4D38D7D5), Color(0x1F38D7D5), Color(0x6638D7D5), Color(0xFF38D7D5),
            Color(0xFF38D7D5), Color(0xFF38D7D5), Color(0x4C38D7D5),
        ),
    )

    /**
     * Holds exactly the same values as SingleFifth but is built separately, so an edit to one does
     * not reach the other.
     */
    private val SkyBlueFirst = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF4696B4), Color(0xFF4696B4), Color(0x264696B4), Color(0x264696B4),
            Color(0x4D4696B4), Color(0x1F4696B4), Color(0x664696B4), Color(0xFF4696B4),
            Color(0xFF4696B4), Color(0xFF4696B4), Color(0x4C4696B4),
        ),
        COUIThemeColorTokens(
            Color(0xFF4696B4), Color(0xFF4696B4), Color(0x4D4696B4), Color(0x4D4696B4),
            Color(0x4D4696B4), Color(0x334696B4), Color(0x664696B4), Color(0xFF4696B4),
            Color(0xFF4696B4), Color(0xFF4696B4), Color(0x4C4696B4),
        ),
    )

    /**
     * Matches SingleSecond value for value, and like SkyBlueFirst it is a separate instance.
     */
    private val SkyBlueSecond = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFFCB1B), Color(0xFFFFCB1B), Color(0x26FFCB1B), Color(0x26FFCB1B),
            Color(0x4DFFCB1B), Color(0x1FFFCB1B), Color(0x66FFCB1B), Color(0xFFFFCB1B),
            Color(0xFFFFCB1B), Color(0xFFFFCB1B), Color(0x4CFFCB1B),
        ),
        COUIThemeColorTokens(
            Color(0xFFFFCB1B), Color(0xFFFFCB1B), Color(0x4DFFCB1B), Color(0x4DFFCB1B),
            Color(0x4DFFCB1B), Color(0x33FFCB1B), Color(0x66FFCB1B), Color(0xFFFFCB1B),
            Color(0xFFFFCB1B), Color(0xFFFFCB1B), Color(0x4CFFCB1B),
        ),
    )

    /**
     * Along with SkyBlueFourth, reached only through overlay with the SkyBlue identity or through
     * its own getter.
     */
    private val SkyBlueThird = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFDDB4B5), Color(0xFFDDB4B5), Color(0x26DDB4B5), Color(0x26DDB4B5),
            Color(0x4DDDB4B5), Color(0x1FDDB4B5), Color(0x66DDB4B5), Color(0xFFDDB4B5),
            Color(0xFFDDB4B5), Color(0xFFDDB4B5), Color(0x4CDDB4B5),
        ),
        COUIThemeColorTokens(
            Color(0xFFDDB4B5), Color(0xFFDDB4B5), Color(0x4DDDB4B5), Color(0x4DDDB4B5),
            Color(0x4DDDB4B5), Color(0x33DDB4B5), Color(0x66DDB4B5), Color(0xFFDDB4B5),
            Color(0xFFDDB4B5), Color(0xFFDDB4B5), Color(0x4CDDB4B5),
        ),
    )

    private val SkyBlueFourth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFD7C9AF), Color(0xFFD7C9AF), Color(0x26D7C9AF), Color(0x26D7C9AF),
            Color(0x4DD7C9AF), Color(0x1FD7C9AF), Color(0x66D7C9AF), Color(0xFFD7C9AF),
            Color(0xFFD7C9AF), Color(0xFFD7C9AF), Color(0x4CD7C9AF),
        ),
        COUIThemeColorTokens(
            Color(0xFFD7C9AF), Color(0xFFD7C9AF), Color(0x4DD7C9AF), Color(0x4DD7C9AF),
            Color(0x4DD7C9AF), Color(0x33D7C9AF), Color(0x66D7C9AF), Color(0xFFD7C9AF),
            Color(0xFFD7C9AF), Color(0xFFD7C9AF), Color(0x4CD7C9AF),
        ),
    )

    /**
     * The main RGB is 952AF4, then A539FF. The eleventh slot of both sets is 0x4C4696B4, the RGB
     * of SkyBlueFirst rather than its own.
     */
    private val SkyBlueFifth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF952AF4), Color(0xFF952AF4), Color(0x26952AF4), Color(0x26952AF4),
            Color(0x4D952AF4), Color(0x1F952AF4), Color(0x66952AF4), Color(0xFF952AF4),
            Color(0xFF952AF4), Color(0xFF952AF4), Color(0x4C4696B4),
        ),
        COUIThemeColorTokens(
            Color(0xFFA539FF), Color(0xFFA539FF), Color(0x40A539FF), Color(0x40A539FF),
            Color(0x4DA539FF), Color(0x33A539FF), Color(0x66A539FF), Color(0xFFA539FF),
            Color(0xFFA539FF), Color(0xFFA539FF), Color(0x4C4696B4),
        ),
    )

    /**
     * The ten Single constants are reached through their getters or the singles list and never
     * through overlay. FF6436 here also appears in OrangeDefault's third and fourth slots.
     */
    private val SingleFirst = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFF6436), Color(0xFFFF6436), Color(0x26FF6436), Color(0x26FF6436),
            Color(0x4DFF6436), Color(0x1FFF6436), Color(0x66FF6436), Color(0xFFFF6436),
            Color(0xFFFF6436), Color(0xFFFF6436), Color(0x4CFF6436),
        ),
        COUIThemeColorTokens(
            Color(0xFFFF6436), Color(0xFFFF6436), Color(0x4DFF6436), Color(0x4DFF6436),
            Color(0x4DFF6436), Color(0x33FF6436), Color(0x66FF6436), Color(0xFFFF6436),
            Color(0xFFFF6436), Color(0xFFFF6436), Color(0x4CFF6436),
        ),
    )

    private val SingleSecond = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFFFCB1B), Color(0xFFFFCB1B), Color(0x26FFCB1B), Color(0x26FFCB1B),
            Color(0x4DFFCB1B), Color(0x1FFFCB1B), Color(0x66FFCB1B), Color(0xFFFFCB1B),
            Color(0xFFFFCB1B), Color(0xFFFFCB1B), Color(0x4CFFCB1B),
        ),
        COUIThemeColorTokens(
            Color(0xFFFFCB1B), Color(0xFFFFCB1B), Color(0x4DFFCB1B), Color(0x4DFFCB1B),
            Color(0x4DFFCB1B), Color(0x33FFCB1B), Color(0x66FFCB1B), Color(0xFFFFCB1B),
            Color(0xFFFFCB1B), Color(0xFFFFCB1B), Color(0x4CFFCB1B),
        ),
    )

    /**
     * Shares 38D7D5 with SkyBlueDefault but uses 0x33 in the second set's sixth slot.
     */
    private val SingleThird = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF38D7D5), Color(0xFF38D7D5), Color(0x2638D7D5), Color(0x2638D7D5),
            Color(0x4D38D7D5), Color(0x1F38D7D5), Color(0x6638D7D5), Color(0xFF38D7D5),
            Color(0xFF38D7D5), Color(0xFF38D7D5), Color(0x4C38D7D5),
        ),
        COUIThemeColorTokens(
            Color(0xFF38D7D5), Color(0xFF38D7D5), Color(0x4D38D7D5), Color(0x4D38D7D5),
            Color(0x4D38D7D5), Color(0x3338D7D5), Color(0x6638D7D5), Color(0xFF38D7D5),
            Color(0xFF38D7D5), Color(0xFF38D7D5), Color(0x4C38D7D5),
        ),
    )

    private val SingleFourth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF66B92C), Color(0xFF66B92C), Color(0x2666B92C), Color(0x2666B92C),
            Color(0x4D66B92C), Color(0x1F66B92C), Color(0x6666B92C), Color(0xFF66B92C),
            Color(0xFF66B92C), Color(0xFF66B92C), Color(0x4C66B92C),
        ),
        COUIThemeColorTokens(
            Color(0xFF66B92C), Color(0xFF66B92C), Color(0x4D66B92C), Color(0x4D66B92C),
            Color(0x4D66B92C), Color(0x3366B92C), Color(0x6666B92C), Color(0xFF66B92C),
            Color(0xFF66B92C), Color(0xFF66B92C), Color(0x4C66B92C),
        ),
    )

    private val SingleFifth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF4696B4), Color(0xFF4696B4), Color(0x264696B4), Color(0x264696B4),
            Color(0x4D4696B4), Color(0x1F4696B4), Color(0x664696B4), Color(0xFF4696B4),
            Color(0xFF4696B4), Color(0xFF4696B4), Color(0x4C4696B4),
        ),
        COUIThemeColorTokens(
            Color(0xFF4696B4), Color(0xFF4696B4), Color(0x4D4696B4), Color(0x4D4696B4),
            Color(0x4D4696B4), Color(0x334696B4), Color(0x664696B4), Color(0xFF4696B4),
            Color(0xFF4696B4), Color(0xFF4696B4), Color(0x4C4696B4),
        ),
    )

    private val SingleSixth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFCD2638), Color(0xFFCD2638), Color(0x26CD2638), Color(0x26CD2638),
            Color(0x4DCD2638), Color(0x1FCD2638), Color(0x66CD2638), Color(0xFFCD2638),
            Color(0xFFCD2638), Color(0xFFCD2638), Color(0x4CCD2638),
        ),
        COUIThemeColorTokens(
            Color(0xFFCD2638), Color(0xFFCD2638), Color(0x4DCD2638), Color(0x4DCD2638),
            Color(0x4DCD2638), Color(0x33CD2638), Color(0x66CD2638), Color(0xFFCD2638),
            Color(0xFFCD2638), Color(0xFFCD2638), Color(0x4CCD2638),
        ),
    )

    /**
     * Its 007AFF also appears in BlueDefault's third and fourth slots.
     */
    private val SingleSeventh = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF007AFF), Color(0xFF007AFF), Color(0x26007AFF), Color(0x26007AFF),
            Color(0x4D007AFF), Color(0x1F007AFF), Color(0x66007AFF), Color(0xFF007AFF),
            Color(0xFF007AFF), Color(0xFF007AFF), Color(0x4C007AFF),
        ),
        COUIThemeColorTokens(
            Color(0xFF007AFF), Color(0xFF007AFF), Color(0x4D007AFF), Color(0x4D007AFF),
            Color(0x4D007AFF), Color(0x33007AFF), Color(0x66007AFF), Color(0xFF007AFF),
            Color(0xFF007AFF), Color(0xFF007AFF), Color(0x4C007AFF),
        ),
    )

    private val SingleEighth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF7E70FF), Color(0xFF7E70FF), Color(0x267E70FF), Color(0x267E70FF),
            Color(0x4D7E70FF), Color(0x1F7E70FF), Color(0x667E70FF), Color(0xFF7E70FF),
            Color(0xFF7E70FF), Color(0xFF7E70FF), Color(0x4C7E70FF),
        ),
        COUIThemeColorTokens(
            Color(0xFF7E70FF), Color(0xFF7E70FF), Color(0x4D7E70FF), Color(0x4D7E70FF),
            Color(0x4D7E70FF), Color(0x337E70FF), Color(0x667E70FF), Color(0xFF7E70FF),
            Color(0xFF7E70FF), Color(0xFF7E70FF), Color(0x4C7E70FF),
        ),
    )

    private val SingleNinth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFFC35570), Color(0xFFC35570), Color(0x26C35570), Color(0x26C35570),
            Color(0x4DC35570), Color(0x1FC35570), Color(0x66C35570), Color(0xFFC35570),
            Color(0xFFC35570), Color(0xFFC35570), Color(0x4CC35570),
        ),
        COUIThemeColorTokens(
            Color(0xFFC35570), Color(0xFFC35570), Color(0x4DC35570), Color(0x4DC35570),
            Color(0x4DC35570), Color(0x33C35570), Color(0x66C35570), Color(0xFFC35570),
            Color(0xFFC35570), Color(0xFFC35570), Color(0x4CC35570),
        ),
    )

    private val SingleTenth = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF63E5A7), Color(0xFF63E5A7), Color(0x2663E5A7), Color(0x2663E5A7),
            Color(0x4D63E5A7), Color(0x1F63E5A7), Color(0x6663E5A7), Color(0xFF63E5A7),
            Color(0xFF63E5A7), Color(0xFF63E5A7), Color(0x4C63E5A7),
        ),
        COUIThemeColorTokens(
            Color(0xFF63E5A7), Color(0xFF63E5A7), Color(0x4D63E5A7), Color(0x4D63E5A7),
            Color(0x4D63E5A7), Color(0x3363E5A7), Color(0x6663E5A7), Color(0xFF63E5A7),
            Color(0xFF63E5A7), Color(0xFF63E5A7), Color(0x4C63E5A7),
        ),
    )

    /**
     * The only constant whose third and fourth slots are fully opaque (alpha 0xFF) and carry their
     * own RGB (D1EAFF, then 0B3F9E). Every other slot uses 347CFF. Overlay never returns it, so
     * the defaultPatchR getter is its only route out.
     */
    private val DefaultPatchR = COUIThemeColor(
        COUIThemeColorTokens(
            Color(0xFF347CFF), Color(0xFF347CFF), Color(0xFFD1EAFF), Color(0xFFD1EAFF),
            Color(0x4D347CFF), Color(0x1F347CFF), Color(0x66347CFF), Color(0xFF347CFF),
            Color(0xFF347CFF), Color(0xFF347CFF), Color(0x4C347CFF),
        ),
        COUIThemeColorTokens(
            Color(0xFF347CFF), Color(0xFF347CFF), Color(0xFF0B3F9E), Color(0xFF0B3F9E),
            Color(0x4D347CFF), Color(0x1F347CFF), Color(0x66347CFF), Color(0xFF347CFF),
            Color(0xFF347CFF), Color(0xFF347CFF), Color(0x4C347CFF),
        ),
    )

    /**
     * Each public property has a custom getter that returns the matching private val. Every read
     * therefore yields the same instance, and callers cannot reassign it.
     */
    val blue: COUIThemeColor get() = Blue

    val green: COUIThemeColor get() = Green

    /**
     * Returns the base Red constant, which differs from redDefault. Overlay never returns this
     * instance.
     */
    val red: COUIThemeColor get() = Red

    val orange: COUIThemeColor get() = Orange

    val yellow: COUIThemeColor get() = Yellow

    /**
     * This getter and the numbered ones after it expose the same instances overlay returns. For
     * example, greenDefault is the object overlay(Green, Default) yields.
     */
    val greenDefault: COUIThemeColor get() = GreenDefault

    val greenFirst: COUIThemeColor get() = GreenFirst

    val greenSecond: COUIThemeColor get() = GreenSecond

    val greenThird: COUIThemeColor get() = GreenThird

    val greenFourth: COUIThemeColor get() = GreenFourth

    val greenFifth: COUIThemeColor get() = GreenFifth

    val redDefault: COUIThemeColor get() = RedDefault

    val redFirst: COUIThemeColor get() = RedFirst

    val redSecond: COUIThemeColor get() = RedSecond

    val redThird: COUIThemeColor get() = RedThird

    val redFourth: COUIThemeColor get() = RedFourth

    val redFifth: COUIThemeColor get() = RedFifth

    val yellowDefault: COUIThemeColor get() = YellowDefault

    val yellowFirst: COUIThemeColor get() = YellowFirst

    val yellowSecond: COUIThemeColor get() = YellowSecond

    val yellowThird: COUIThemeColor get() = YellowThird

    val yellowFourth: COUIThemeColor get() = YellowFourth

    val yellowFifth: COUIThemeColor get() = YellowFifth

    /**
     * The same instance overlay returns for the Blue identity with Default; it differs from what
     * the blue getter returns.
     */
    val blueDefault: COUIThemeColor get() = BlueDefault

    val blueFirst: COUIThemeColor get() = BlueFirst

    val blueSecond: COUIThemeColor get() = BlueSecond

    val blueThird: COUIThemeColor get() = BlueThird

    val blueFourth: COUIThemeColor get() = BlueFourth

    val blueFifth: COUIThemeColor get() = BlueFifth

    val orangeDefault: COUIThemeColor get() = OrangeDefault

    val orangeFirst: COUIThemeColor get() = OrangeFirst

    val orangeSecond: COUIThemeColor get() = OrangeSecond

    val orangeThird: COUIThemeColor get() = OrangeThird

    val orangeFourth: COUIThemeColor get() = OrangeFourth

    val orangeFifth: COUIThemeColor get() = OrangeFifth

    val skyBlueDefault: COUIThemeColor get() = SkyBlueDefault

    val skyBlueFirst: COUIThemeColor get() = SkyBlueFirst

    val skyBlueSecond: COUIThemeColor get() = SkyBlueSecond

    val skyBlueThird: COUIThemeColor get() = SkyBlueThird

    val skyBlueFourth: COUIThemeColor get() = SkyBlueFourth

    val skyBlueFifth: COUIThemeColor get() = SkyBlueFifth

    val singleFirst: COUIThemeColor get() = SingleFirst

    val singleSecond: COUIThemeColor get() = SingleSecond

    val singleThird: COUIThemeColor get() = SingleThird

    val singleFourth: COUIThemeColor get() = SingleFourth

    val singleFifth: COUIThemeColor get() = SingleFifth

    val singleSixth: COUIThemeColor get() = SingleSixth

    val singleSeventh: COUIThemeColor get() = SingleSeventh

    val singleEighth: COUIThemeColor get() = SingleEighth

    val singleNinth: COUIThemeColor get() = SingleNinth

    val singleTenth: COUIThemeColor get() = SingleTenth

    /**
     * The only public path to DefaultPatchR.
     */
    val defaultPatchR: COUIThemeColor get() = DefaultPatchR

    /**
     * listOf runs inside the getter, so each read builds a new ten-element list whose elements are
     * the same instances the single getters return. Index 0 is SingleFirst and index 9 is
     * SingleTenth.
     */
    val singles: List<COUIThemeColor>
        get() =
            listOf(
                SingleFirst,
                SingleSecond,
                SingleThird,
                SingleFourth,
                SingleFifth,
                SingleSixth,
                SingleSeventh,
                SingleEighth,
                SingleNinth,
                SingleTenth,
            )

    /**
     * The identity picks a six-constant family, and the set picks the member through pick.
     * Example: overlay(Red, Third) takes the Red branch, pick's receiver matches Third, and
     * RedThird is returned. The when is an expression with no else, so the compiler requires a
     * branch for every COUIThemeIdentity value; a new identity will not compile until it gets a
     * branch here.
     */
    fun overlay(
        identity: COUIThemeIdentity,
        set: COUIThemeOverlaySet,
    ): COUIThemeColor =
        when (identity) {
            // The arguments must stay in Default, First, Second, Third, Fourth, Fifth order,
            // because pick matches by position and all six share one type. Swapping two still
            // compiles and silently swaps the results.
            COUIThemeIdentity.Green -> set.pick(GreenDefault, GreenFirst, GreenSecond, GreenThird, GreenFourth, GreenFifth)
            COUIThemeIdentity.Red -> set.pick(RedDefault, RedFirst, RedSecond, RedThird, RedFourth, RedFifth)
            COUIThemeIdentity.Yellow -> set.pick(YellowDefault, YellowFirst, YellowSecond, YellowThird, YellowFourth, YellowFifth)
            // The Blue identity maps only to BlueDefault through BlueFifth, never to the Blue
            // constant.
            COUIThemeIdentity.Blue -> set.pick(BlueDefault, BlueFirst, BlueSecond, BlueThird, BlueFourth, BlueFifth)
            COUIThemeIdentity.Orange -> set.pick(OrangeDefault, OrangeFirst, OrangeSecond, OrangeThird, OrangeFourth, OrangeFifth)
            // SkyBlue has no base constant, so its Default case resolves to SkyBlueDefault.
            COUIThemeIdentity.SkyBlue -> set.pick(SkyBlueDefault, SkyBlueFirst, SkyBlueSecond, SkyBlueThird, SkyBlueFourth, SkyBlueFifth)
        }

    /**
     * A private extension on COUIThemeOverlaySet that returns the parameter at the same position
     * as its receiver. The six arguments are references to already-built vals, so passing all of
     * them constructs nothing. Because this when also has no else branch, adding an overlay set
     * value requires a new parameter and branch here and a new argument in every overlay branch.
     */
    private fun COUIThemeOverlaySet.pick(
        default: COUIThemeColor,
        first: COUIThemeColor,
        second: COUIThemeColor,
        third: COUIThemeColor,
        fourth: COUIThemeColor,
        fifth: COUIThemeColor,
    ): COUIThemeColor =
        when (this) {
            COUIThemeOverlaySet.Default -> default
            COUIThemeOverlaySet.First -> first
            COUIThemeOverlaySet.Second -> second
            COUIThemeOverlaySet.Third -> third
            COUIThemeOverlaySet.Fourth -> fourth
            COUIThemeOverlaySet.Fifth -> fifth
        }
}
