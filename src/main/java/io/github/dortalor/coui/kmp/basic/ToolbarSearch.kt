/*
 * Ties a toolbar search entry to a floating search bar through one shared ToolbarSearchState. The
 * entry modifier records the entry's rectangle in root coordinates and reports every press on it,
 * while the entry and the other toolbar items scale and fade from the state's toolbar progress.
 * The bar container restarts the state's animation each time expanded changes and hands icon
 * progress to its content through a composition local. While collapsed, the bar takes every
 * gesture and expands only when a press starts and ends inside the recorded entry rectangle, so
 * that rectangle must be measured before a tap can count.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.utils.graphicsLayerWithOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** 搜索条展开弹簧（damping≈0.55） */
internal val ExpandSpring = TouchMotion.spring(0.55f, 0.2f, 0.001f)

/** 搜索条收起弹簧（damping≈0.5） */
internal val CollapseSpring = TouchMotion.spring(0.5f, 0.2f, 0.001f)

/** 标题栏图标过渡弹簧（damping≈0.4） */
internal val ExpandToolbarSpring = TouchMotion.spring(0.4f, 0.3f, 0.001f)

/** 标题栏图标返回弹簧（damping≈0.5） */
internal val CollapseToolbarSpring = TouchMotion.spring(0.5f, 0.2f, 0.001f)

/** 入口收缩的终态缩放 */
internal const val ExpandToolbarEndScale = 0.8f

/**
 * 收起过程中若又点击入口：进度保持在该值之上，返回动画会从当前值"倒播"回展开态。
 */
internal const val InterruptCollapseProgress = 0.05f
internal const val CollapseToolbarInitScale = 0.5f

// === 状态 ===

@Composable
fun rememberToolbarSearchState(initiallyExpanded: Boolean = false): ToolbarSearchState = rememberSaveable(saver = ToolbarSearchState.Saver) {
    // initiallyExpanded applies only the first time the state is created; after recreation the
    // Saver restores the state instead.
    ToolbarSearchState(initiallyExpanded)
}

/**
 * 标题栏锚点：以整宽 Box 包裹 [content]。
 */
@Composable
fun ToolbarSearchAnchor(
    state: ToolbarSearchState,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(modifier = modifier.fillMaxWidth()) {
        content()
    }
}

// === 修饰符 ===

/**
 * 入口修饰：
 *
 * - 记录入口矩形（[ToolbarSearchState.entryBoundsInRoot]）。
 * - 每次按下时通知 [ToolbarSearchState.onEntryDownWhileInvisible]。
 * - 按 [ToolbarSearchState.toolbarScale] / [ToolbarSearchState.toolbarAlpha] 缩放与淡出；
 *   搜索条显示且未淡出时完全隐藏。
 */
internal fun Modifier.toolbarSearchEntry(state: ToolbarSearchState): Modifier = this
    .onGloballyPositioned { state.entryBoundsInRoot = it.boundsInRoot() }
    // Initial 阶段观察按下，不要求未被消费
    .pointerInput(state) {
        // coroutineScope gives the gesture loop a scope for launch, so the suspending callback
        // runs on its own and awaitEachGesture can keep reading events.
        coroutineScope {
            awaitEachGesture {
                // The Initial pass reaches this modifier before its children, and
                // requireUnconsumed = false means a press still counts after another handler has
                // consumed it.
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                launch { state.onEntryDownWhileInvisible() }
            }
        }
    }
    .graphicsLayerWithOverflow(COUIMaterialEffect.shadowOverflow) {
        val progress = state.toolbarScale()
        scaleX = progress
        scaleY = progress
        // While the bar is visible and not fading, the entry is fully transparent so it does not
        // show next to the bar's own icon; otherwise it follows toolbarAlpha.
        alpha = if (state.barVisible && !state.fade) 0f else state.toolbarAlpha()
        // ModulateAlpha applies alpha to each draw call instead of drawing through an offscreen
        // layer.
        compositingStrategy = CompositingStrategy.ModulateAlpha
    }

/**
 * 标题栏其余项统一修饰：按 [ToolbarSearchState.toolbarScale] / [ToolbarSearchState.toolbarAlpha]
 * 做缩放与淡入淡出。
 */
internal fun Modifier.toolbarSearchItem(state: ToolbarSearchState): Modifier = graphicsLayerWithOverflow(COUIMaterialEffect.shadowOverflow) {
    val progress = state.toolbarScale()
    scaleX = progress
    scaleY = progress
    alpha = state.toolbarAlpha()
    compositingStrategy = CompositingStrategy.ModulateAlpha
}

// === 搜索条 ===

/**
 * 搜索条容器：随 [ToolbarSearchState.expanded] 驱动图标进度动画，
 * 并通过 LocalSearchBarIconExpand 向 [content] 提供 [SearchBarIconExpand]。
 */
@Composable
fun ToolbarFloatingSearchBar(
    state: ToolbarSearchState,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // expanded is a key, so each toggle cancels the running animateTo and starts a new one toward
    // the new target.
    LaunchedEffect(state, state.expanded) {
        state.animateTo(state.expanded)
    }
    // Built once per state; each lambda reads the state when called, so progress and flags stay
    // current without rebuilding the object.
    val expand = remember(state) {
        SearchBarIconExpand(
            progress = { state.iconExpandProgress.value.toFloat() },
            sourceCenterX = { state.entryCenterXPx },
            interactive = { state.expanded },
            touchMotionEnabled = { state.expanded && !state.iconExpandProgress.isRunning },
            onFadeChange = { state.fade = it },
        )
    }
    // 搜索条在 Root 中的左上角，用于把指针位置换算到 Root 坐标
    var barOrigin by remember { mutableStateOf(Offset.Zero) }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned { barOrigin = it.positionInRoot() }
            // 展开时不拦截；收起时消费整个手势，
            // 在入口内按下并在入口内抬起时展开
            .pointerInput(state) {
                coroutineScope {
                    awaitEachGesture {
                        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                        // An expanded bar returns without consuming the down, so its content gets
                        // normal input.
                        if (state.expanded) return@awaitEachGesture
                        down.consume()
                        // Adding barOrigin turns a bar-local position into root coordinates, for
                        // example origin (0,100) plus down (40,10) gives (40,110), which is then
                        // tested against the entry rectangle.
                        val belongsToBar = state.entryBoundsInRoot.contains(barOrigin + down.position)
                        if (belongsToBar) {
                            launch { state.onEntryDownWhileInvisible() }
                        }
                        var tapEntry = false
                        do {
                            val event = awaitPointerEvent(PointerEventPass.Initial)
                            // If the tracked pointer no longer appears in the event, the loop ends
                            // with tapEntry still false and no expansion.
                            val change = event.changes.firstOrNull { it.id == down.id } ?: break
                            // Each later change is consumed too, so nothing under the collapsed
                            // bar reacts to the gesture.
                            change.consume()
                            if (!change.pressed) {
                                // The press must begin and end inside the entry; dragging out
                                // before release leaves tapEntry false.
                                tapEntry = belongsToBar && state.entryBoundsInRoot.contains(barOrigin + change.position)
                                break
                            }
                        } while (true)
                        if (tapEntry) state.expand()
                    }
                }
            },
    ) {
        // 搜索条不可见时不组合内容
        if (state.barVisible) {
            // The icon-expand object is provided only while the bar is visible, because hidden
            // content is not composed.
            CompositionLocalProvider(LocalSearchBarIconExpand provides expand) {
                content()
            }
        }
    }
}
