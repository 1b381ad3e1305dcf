/*
 * Collects the shared look, motion and placement values for a list popup: a theme background
 * color, one of two blur specs chosen by dark mode, spring and tween specs for entering and
 * leaving, fixed size limits and window barriers. Two position providers turn anchor and window
 * rectangles into a popup offset. The context-menu provider computes the offset itself from the
 * alignment and clamps it into the window. The dropdown provider narrows the window by its
 * horizontal margins and passes the vertical gaps to locateDropdownPopup.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.anim.SinOutEasing
import io.github.dortalor.coui.kmp.anim.folmeSpring
import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurSpec
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid

object ListPopupDefaults {
    /**
     * Reads the theme, so it can only be called from a composition.
     */
    @Composable
    fun backgroundColor(): Color = COUITheme.colorScheme.backgroundTop

    /**
     * Both specs use a 160px blur with GlowOverlay; the dark spec uses one color for mixing and
     * blending.
     */
    fun materialBlurSpec(isDark: Boolean): MaterialBlurSpec =
        if (isDark) popupMaterialBlurDark else popupMaterialBlurLight

    /**
     * A damping ratio of 0.8 is below 1, so the enter fraction overshoots slightly before it
     * settles.
     */
    val fractionAnimationSpec: SpringSpec<Float> =
        spring<Float>(0.8f, 322.27f, visibilityThreshold = 0.0001f)

    /**
     * A damping ratio of 1.0 with a higher stiffness settles faster on exit and does not
     * overshoot; the 0.0001 threshold suits a 0-to-1 fraction.
     */
    val fractionExitAnimationSpec: SpringSpec<Float> =
        spring<Float>(1.0f, 438.65f, visibilityThreshold = 0.0001f)

    val alphaEnterAnimationSpec: SpringSpec<Float> =
        folmeSpring(0.8f, 0.35f)

    val alphaExitAnimationSpec: SpringSpec<Float> =
        folmeSpring(1.0f, 0.25f)

    val pathEnterAnimationSpec: SpringSpec<Float> =
        popupSpring(0.29f, 0.13f)

    val scaleEnterAnimationSpec: SpringSpec<Float> =
        popupSpring(0.40f, 0.2f)

    val opacityEnterAnimationSpec: SpringSpec<Float> =
        popupSpring(0.27f, 0.0f)

    val pathExitAnimationSpec: SpringSpec<Float> =
        popupSpring(0.26f, 0.0f)

    val scaleExitAnimationSpec: SpringSpec<Float> =
        popupSpring(0.21f, 0.0f)

    val opacityExitAnimationSpec: SpringSpec<Float> =
        popupSpring(0.23f, 0.0f)

    /**
     * The bottom barrier is twice the top one, 32dp against 16dp.
     */
    val topBarrier: Dp = 16.dp
    val bottomBarrier: Dp = 32.dp

    /**
     * Derives the side barrier from the window size in dp; the property of the same name below is
     * a fixed 16dp, and call syntax picks between them.
     */
    fun horizontalBarrier(widthDp: Float, heightDp: Float): Dp =
        COUILayoutGrid.margin(widthDp.dp, heightDp.dp)

    private val popupMaterialBlurLight = MaterialBlurSpec(
        blurRadiusPx = 160f,
        mixColor = Color(0x99CDCDCD),
        blendColor = Color(0xBFEEEEEE),
        blendMode = MaterialBlurBlendMode.GlowOverlay
    )

    private val popupMaterialBlurDark = MaterialBlurSpec(
        blurRadiusPx = 160f,
        mixColor = Color(0x99262626),
        blendColor = Color(0x99262626),
        blendMode = MaterialBlurBlendMode.GlowOverlay
    )

    val dimEnterAnimationSpec: TweenSpec<Float> =
        tween(durationMillis = 300, easing = SinOutEasing)

    /**
     * The dim fades out in 150ms, half its 300ms fade-in.
     */
    val dimExitAnimationSpec: TweenSpec<Float> =
        tween(durationMillis = 150, easing = SinOutEasing)

    val resetAnimationSpec: SpringSpec<Float> =
        popupSpring(0.40f, 0.2f)

    val minWidth: Dp = 168.dp
    /**
     * A popup with a submenu gets 28dp more minimum width than a plain one (196 against 168).
     */
    val minWidthWithSubmenu: Dp = 196.dp
    val maxWidth: Dp = 256.dp
    val minPopupHeight: Dp = 50.dp
    val anchorGap: Dp = 8.dp
    val horizontalBarrier: Dp = 16.dp

    /**
     * A single shared instance built with the default 8dp anchor gap and no horizontal margin.
     */
    val dropdownPositionProvider: PopupPositionProvider =
        dropdownPositionProvider()

    /**
     * Reports zero margins and computes the offset directly from the anchor and the alignment.
     */
    val contextMenuPositionProvider: PopupPositionProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowBounds: IntRect,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize,
            popupMargin: IntRect,
            alignment: PopupPositionProvider.Align,
        ): IntOffset {
            val align = alignment.resolve(layoutDirection)
            val anchorRight = anchorBounds.right
            val anchorBottom = anchorBounds.bottom
            val popupWidth = popupContentSize.width
            val popupHeight = popupContentSize.height

            // Start alignments put the popup's left edge at the anchor's left. End alignments put
            // its right edge at the anchor's right. The lower bound of the clamp never drops below
            // the window's left, so a popup wider than the window pins to the left: with a 0..300
            // window and a 400 popup, x becomes 0.
            val x = when (align) {
                PopupPositionProvider.Align.TopStart -> {
                    anchorBounds.left + popupMargin.left
                }
                PopupPositionProvider.Align.TopEnd -> {
                    anchorRight - popupWidth - popupMargin.right
                }
                PopupPositionProvider.Align.BottomStart -> {
                    anchorBounds.left + popupMargin.left
                }
                PopupPositionProvider.Align.BottomEnd -> {
                    anchorRight - popupWidth - popupMargin.right
                }
                else -> {
                    // Among the remaining alignments, only a resolved End aligns to the anchor's
                    // right edge; anything else falls back to the left edge.
                    val isEnd = alignment.resolve(layoutDirection) ==
                            PopupPositionProvider.Align.End
                    when {
                        isEnd -> anchorRight - popupWidth - popupMargin.right
                        else -> anchorBounds.left + popupMargin.left
                    }
                }
            }.coerceIn(
                windowBounds.left,
                (windowBounds.right - popupWidth).coerceAtLeast(windowBounds.left)
            )

            // The clamp keeps the popup's bottom inside the window. If the popup is taller than
            // the window, both bounds equal bottom minus height: with a 0..500 window and a 600
            // popup, y becomes -100.
            val y = when (align) {
                PopupPositionProvider.Align.TopStart,
                PopupPositionProvider.Align.TopEnd -> {
                    anchorBottom + popupMargin.top
                }
                PopupPositionProvider.Align.BottomStart,
                PopupPositionProvider.Align.BottomEnd -> {
                    anchorBounds.top - popupHeight - popupMargin.bottom
                }
                else -> {
                    // Prefer below the anchor, then above it, else pin to the window top
                    when {
                        // The test needs strictly more room than the popup's height. With the
                        // window bottom at 1000, the anchor bottom at 700 and a popup of 250, 300
                        // is greater than 250, so the popup goes below.
                        windowBounds.bottom - anchorBottom > popupHeight -> {
                            anchorBottom + popupMargin.bottom
                        }
                        anchorBounds.top - windowBounds.top > popupHeight -> {
                            anchorBounds.top - popupHeight - popupMargin.top
                        }
                        else -> windowBounds.top
                    }
                }
            }.coerceIn(
                windowBounds.top.coerceAtMost(windowBounds.bottom - popupHeight),
                windowBounds.bottom - popupHeight
            )

            return IntOffset(x, y)
        }

        // A getter, so a new zero PaddingValues is built on each read.
        override val margins: PaddingValues
            get() = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
    }

    /**
     * The returned provider's margins come straight from these parameters.
     */
    fun dropdownPositionProvider(
        verticalMargin: Dp = anchorGap,
        horizontalMargin: Dp = 0.dp,
    ): PopupPositionProvider {
        return object : PopupPositionProvider {
            override val margins: PaddingValues = PaddingValues(
                horizontal = horizontalMargin,
                vertical = verticalMargin,
            )

            override fun calculatePosition(
                anchorBounds: IntRect,
                windowBounds: IntRect,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
                popupMargin: IntRect,
                alignment: PopupPositionProvider.Align,
            ): IntOffset {
                // A zero-sized anchor (a bare point) gets no vertical gap
                val isPointAnchor = anchorBounds.width == 0 && anchorBounds.height == 0
                // Only the left and right of the window shrink by the margins: a 0..1080 window
                // with 16px on each side becomes 16..1064. Top and bottom stay as they are, and
                // the vertical margins are passed as separate gaps.
                return locateDropdownPopup(
                    anchorBounds,
                    windowBounds.let {
                        IntRect(
                            left = it.left + popupMargin.left,
                            top = it.top,
                            right = it.right - popupMargin.right,
                            bottom = it.bottom,
                        )
                    },
                    popupContentSize,
                    if (isPointAnchor) 0 else popupMargin.top,
                    if (isPointAnchor) 0 else popupMargin.bottom,
                )
            }
        }
    }
}
