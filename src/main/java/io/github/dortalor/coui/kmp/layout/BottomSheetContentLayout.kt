package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.dp

/** Cubic bezier easing curve (0.33, 0, 0.67, 1). */
private val CouiEaseEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)


/** Peek height of the collapsed panel. */
private val PanelPeekHeight = 82.dp

/** How many dp the panel can be dragged up beyond center; beyond this it rebounds. */
private val PullUpMaxOffset = 28.dp

/** Linear factor when pulled up beyond the limit. */
private const val PullUpFriction = 0.2f

/** Downward fling speed threshold to close. */
private const val HideVelocityThreshold = 500f

/** Drag fraction beyond which the sheet is hidden. */
private const val HideThreshold = 0.5f

/** Ratio of the total height used for the half-expanded position. */
internal const val HalfExpandedRatio = 0.5f

/** Spring response used when settling to a position. */
internal const val SettleResponse = 0.4f

/** Spring response used when the centered sheet is shown. */
internal const val CenterShowResponse = 0.25f

/** Spring response for the alpha of the centered sheet when it hides. */
internal const val CenterHideAlphaResponse = 0.18f

/** Starting scale of the centered sheet. */
private const val CenterScaleStart = 0.8f

/** Nested scroll fling speed threshold. */
private val MinFlingVelocity = 50.dp

/** Fast step in pixels for nested scrolling. */
private const val NestedFastStepPx = 100f

/** Velocity required for a shake-hand gesture. */
internal const val ShakeHandVelocity = 100f

/** Shake-hand scaling coefficient. */
internal const val ShakeHandFactor = 0.4f

/** Number of frames needed to confirm a dismiss. */
internal const val DismissConfirmFrames = 2

/** Timeout for measuring the sheet content, in milliseconds. */
internal const val SheetMeasureTimeoutMillis = 400L

/** Spring used for the pull-up rebound: dampingRatio=0.69, stiffness=979. */
internal val PullUpReboundSpring = spring<Float>(dampingRatio = 0.69f, stiffness = 979f)

/** Minimum top padding on large screens: 40dp. */
private val LargeScreenMinPaddingTop = 40.dp

/** Maximum height on large screens: 800dp for sw600, otherwise 2000dp. */
private val LargeScreenMaxHeightSw600 = 800.dp
private val LargeScreenMaxHeight = 2000.dp

/** Title row: minimum height 52dp, left padding 8dp, right padding 11dp, vertical padding 12dp. */
private val TitleRowMinHeight = 52.dp
private val TitleRowPaddingStart = 8.dp
private val TitleRowPaddingEnd = 11.dp
private val TitlePaddingVertical = 12.dp

/** Drag handle: top margin 4dp, height 12dp. */
internal val DragHandleMarginTop = 4.dp
/**
 * The 4dp top margin plus this 12dp height adds up to 16dp.
 */
internal val DragHandleLayoutHeight = 12.dp

/** Drag handle bar: top padding 8dp, width 36dp, height 4dp, corner radius 2dp. */
private val DragHandleBarPaddingTop = 8.dp
/**
 * The 8dp top padding plus the 4dp bar height gives 12dp, the same as DragHandleLayoutHeight.
 */
private val DragHandleBarWidth = 36.dp
private val DragHandleBarHeight = 4.dp
/**
 * This is half of the 4dp bar height, so both ends of the bar are fully rounded.
 */
private val DragHandleBarCornerRadius = 2.dp

/** Pressed drag handle area: width 70dp, height 20dp, corner radius 16dp. */
internal val DragHandlePressWidth = 70.dp
/**
 * The pressed area is 20dp tall against the 4dp bar. With the 70dp width it is 34dp wider and 16dp
 * taller than the bar.
 */
private val DragHandlePressHeight = 20.dp
private val DragHandlePressCornerRadius = 16.dp
