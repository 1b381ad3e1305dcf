/*
 * Renders a password field and a round next button in one row, with an error line that fades in
 * and out beneath them. Typed text goes through a wrapper that trims it to the maximum length when
 * counting is on. Clicking next passes the current value only once the minimum length is met. In
 * Desktop mode, press events from the button's interaction source drive a shared Animatable and a
 * LockLightEffectState. The button scale and the row's draw modifier both read them to draw the
 * inner shadow, inner border and light effect. A custom measure policy sizes the button first and
 * gives the field the remaining width.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.ShadowContext
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalGraphicsContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import kotlinx.coroutines.launch

/** 锁屏密码输入：输入框与下一步按钮，下方显示错误信息。 */
@Composable
public fun LockScreenPasswordInput(
    value: String,
    onValueChange: (String) -> Unit,
    onNextClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    mode: LockScreenPasswordInputMode = LockScreenPasswordInputMode.Setting,
    enabled: Boolean = true,
    label: String = "",
    errorMessage: String = "",
    showPasswordToggle: Boolean = true,
    enableInputCount: Boolean = false,
    minCount: Int = LockScreenPasswordInputDefaults.minCount,
    maxCount: Int = LockScreenPasswordInputDefaults.maxCount,
    colors: LockScreenPasswordInputColors = LockScreenPasswordInputDefaults.colors(mode),
    keyboardOptions: KeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    nextContentDescription: String = "Next",
    nextButtonInteractionSource: MutableInteractionSource? = null,
) {
    // maxCount / minCount 非法时回退到默认值。
    val effectiveMax =
        if (maxCount > 0 && minCount > 0 && maxCount > minCount) maxCount else LockScreenPasswordInputDefaults.maxCount
    // Both bounds use the same check, so they are kept or replaced together: with minCount 6 and
    // maxCount 4, neither value is used and both come from the defaults.
    val effectiveMin =
        if (maxCount > 0 && minCount > 0 && maxCount > minCount) minCount else LockScreenPasswordInputDefaults.minCount
    // Next is blocked only when counting is on and the text is short. With an effective minimum of
    // 6, "1234" disables it. With counting off it is always enabled.
    val nextEnabled = !(enableInputCount && value.length < effectiveMin)
    // Lets the remembered lambda below call the newest onValueChange without being rebuilt on
    // every recomposition.
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    // Rebuilt only when enableInputCount or effectiveMax change, the only values it captures
    // directly.
    val latestOnValueChange =
        remember(enableInputCount, effectiveMax) {
            { nextValue: String ->
                val nextValueOrCapped =
                    if (enableInputCount) nextValue.take(effectiveMax) else nextValue
                // With counting on and an effective maximum of 4, typing "12345" reports "1234";
                // with counting off the text passes unchanged.
                currentOnValueChange(nextValueOrCapped)
            }
        }

    // 保留最后一条非空错误信息，错误清空后淡出时仍显示该文本。
    val showError = errorMessage.isNotEmpty()
    // Remembered without keys, so it outlives changes to errorMessage and holds the last text
    // shown.
    var displayedError by remember { mutableStateOf(errorMessage) }
    // Updated only for a non-empty message. When the message is cleared, the old text stays
    // visible while the fade-out runs. The inequality check avoids writing state again on every
    // composition.
    if (showError && displayedError != errorMessage) {
        displayedError = errorMessage
    }

    val desktopLayout = mode == LockScreenPasswordInputMode.Desktop
    // The same shadow context feeds the shadow recording for both the button and the field.
    val shadowContext = LocalGraphicsContext.current.shadowContext
    val scope = rememberCoroutineScope()
    // Press progress from 0 to 1, shared by the interaction collector, the row's draw pass and the
    // button's graphicsLayer scale.
    val press = remember { Animatable(0f) }
    val lightState = remember { LockLightEffectState() }
    // A locally remembered source is used when the caller passes none, so the collector and the
    // clickable always share one source.
    val nextInteraction = nextButtonInteractionSource ?: remember { MutableInteractionSource() }
    // Read inside the long-running collector so it sees the latest nextEnabled without restarting
    // the effect.
    val currentAllow by rememberUpdatedState(nextEnabled)

    // 仅桌面模式下跟随下一步按钮的按压驱动缩放与光效。
    LaunchedEffect(nextInteraction, desktopLayout) {
        // The effect is keyed on desktopLayout, so switching modes restarts or stops collection.
        if (!desktopLayout) return@LaunchedEffect
        nextInteraction.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press ->
                    if (currentAllow) {
                        // Launched in its own coroutine so collect is not suspended by the
                        // animation. A press is ignored while next is disabled.
                        scope.launch { press.animateTo(1f) }
                        lightState.handle(interaction, scope)
                    }
                is PressInteraction.Release, is PressInteraction.Cancel -> {
                    // Release and Cancel are always handled, so the progress returns to 0 even if
                    // next became disabled mid-press; animating from 0 to 0 does nothing visible.
                    scope.launch { press.animateTo(0f) }
                    lightState.handle(interaction, scope)
                }
            }
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        // 桌面模式下为下一步按钮绘制内阴影、内描边，并在输入框范围内绘制按压光效。
        val fieldShapeModifier = Modifier
            .fillMaxWidth()
            .then(
                if (desktopLayout) {
                    // press.value and the light values are read only inside onDrawWithContent.
                    // Animation frames redraw without rebuilding the cached paths, which are
                    // rebuilt when the size changes.
                    Modifier.drawWithCache {
                        // Matches NextButton, which is sized to the same height default in both
                        // directions.
                        val buttonSize = LockScreenPasswordInputDefaults.height.toPx()
                        val buttonShadows =
                            recordLockInnerShadow(Size(buttonSize, buttonSize), shadowContext) { shapeSize ->
                                Path().apply { addOval(Rect(Offset.Zero, shapeSize)) }
                            }
                        // Mirrors the measure policy's split. For a 300px row, a 48px button and
                        // an 8px margin, the field is 244px wide.
                        val fieldWidth =
                            size.width - buttonSize - LockScreenPasswordInputDefaults.buttonMargin.toPx()
                        val rtl = layoutDirection == LayoutDirection.Rtl
                        // The button sits at the end edge: right in LTR and left in RTL, matching
                        // placeRelative in the measure policy.
                        val buttonCenter =
                            Offset(if (rtl) buttonSize / 2f else size.width - buttonSize / 2f, size.height / 2f)
                        // In RTL the field occupies the right part of the row, starting after the
                        // button and margin.
                        val fieldLeft = if (rtl) size.width - fieldWidth else 0f
                        // The horizontal distance from the button center to the field's midpoint.
                        // With 300, 244 and 48, the button center is at 276 and the field center
                        // at 122, so the radius is 154.
                        val lightRadius = size.width - fieldWidth / 2f - buttonSize / 2f
                        val fieldPath = Path().apply {
                            addRoundRect(
                                RoundRect(
                                    Rect(fieldLeft, 0f, fieldWidth + fieldLeft, size.height),
                                    CornerRadius(size.height / 2f, size.height / 2f),
                                ),
                            )
                        }
                        val lightArea = Path().apply { addOval(Rect(buttonCenter, lightRadius)) }
                        // Intersecting with the field's pill shape keeps the light inside the
                        // field.
                        val lightPath = Path().apply { op(lightArea, fieldPath, PathOperation.Intersect) }
                        onDrawWithContent {
                            drawContent()
                            val scale = buttonScale(press.value)
                            val buttonRadius = buttonSize / 2f
                            val scaledRadius = buttonRadius * scale
                            // The circle is resized about a fixed center, which follows the
                            // graphicsLayer scale on the button itself.
                            val buttonPath = Path().apply { addOval(Rect(buttonCenter, scaledRadius)) }
                            // The scaled circle's top-left corner is passed so the recorded shadow
                            // lines up with the shrunken button.
                            drawLockInnerShadow(
                                buttonShadows,
                                buttonPath,
                                Offset(buttonCenter.x - scaledRadius, buttonCenter.y - scaledRadius),
                                scale,
                            )
                            drawLockInnerBorder(buttonPath)
                            // The light is drawn only while its inner value is above 0.
                            if (lightState.inner.value > 0f) {
                                drawLockLightEffect(
                                    buttonCenter,
                                    lightPath,
                                    lightRadius,
                                    buttonRadius,
                                    scale,
                                    lightState.inner.value,
                                    lightState.outer.value,
                                )
                            }
                        }
                    }
                } else {
                    Modifier
                },
            )
        // The content must emit exactly two children, the field first and the button second,
        // because the measure policy indexes them as [0] and [1].
        Layout(
            content = {
                PasswordField(
                    value = value,
                    onValueChange = latestOnValueChange,
                    desktopLayout = desktopLayout,
                    enabled = enabled,
                    label = label,
                    isError = showError,
                    showPasswordToggle = showPasswordToggle,
                    colors = colors,
                    shadowContext = shadowContext,
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                )
                NextButton(
                    nextEnabled = nextEnabled,
                    desktopLayout = desktopLayout,
                    colors = colors,
                    nextButtonInteractionSource = nextInteraction,
                    contentDescription = nextContentDescription,
                    pressScale = { buttonScale(press.value) },
                    onClick = {
                        if (nextEnabled) {
                            // The clickable itself stays enabled, so presses still emit
                            // interactions. Only this check stops onNextClick while the text is
                            // too short.
                            onNextClick(value)
                        }
                    },
                )
            },
            modifier = fieldShapeModifier,
            // 输入框占据按钮与间距之外的宽度，按钮位于末端。
            measurePolicy = remember {
                // Remembered without keys because it reads only the defaults and the incoming
                // constraints.
                MeasurePolicy { measurables, constraints ->
                    val button = measurables[1].measure(Constraints())
                    val margin = LockScreenPasswordInputDefaults.buttonMargin.roundToPx()
                    // The clamp covers narrow rows: with maxWidth 40, a 48px button and an 8px
                    // margin, the result is -16 and becomes 0.
                    val fieldWidth = (constraints.maxWidth - button.width - margin).coerceAtLeast(0)
                    // The field is forced to the button's height, so the row height is the button
                    // height.
                    val field = measurables[0].measure(Constraints.fixed(fieldWidth, button.height))
                    layout(constraints.maxWidth, button.height) {
                        field.placeRelative(0, 0)
                        // placeRelative mirrors x in RTL, which moves the button to the left edge
                        // there.
                        button.placeRelative(constraints.maxWidth - button.width, 0)
                    }
                }
            },
        )

        // Visibility follows showError, but the text comes from displayedError, so the last
        // message remains readable while it fades out.
        AnimatedVisibility(
            visible = showError,
            enter = fadeIn(animationSpec = tween(ERROR_APPEAR_MS, 0, PwdEase)),
            exit = fadeOut(animationSpec = tween(ERROR_DISAPPEAR_MS, 0, PwdEase)),
        ) {
            Text(
                text = displayedError,
                modifier =
                    Modifier.padding(
                        start = LockScreenPasswordInputDefaults.errorPaddingHorizontal,
                        top = LockScreenPasswordInputDefaults.errorPaddingTop,
                        end = LockScreenPasswordInputDefaults.errorPaddingHorizontal,
                    ),
                color = colors.error,
                fontSize = LockScreenPasswordInputDefaults.errorFontSize,
            )
        }
    }
}

/**
 * Fade-in and fade-out durations in milliseconds for the error line, both using PwdEase.
 */
private const val ERROR_APPEAR_MS = 217
private const val ERROR_DISAPPEAR_MS = 283

/** 按压进度对应的按钮缩放比例。 */
private fun buttonScale(fraction: Float): Float {
    val height = LockScreenPasswordInputDefaults.height
    // Interpolates linearly from 1 at fraction 0 to the press target at fraction 1. If the target
    // were 0.9, a fraction of 0.5 would give 0.95.
    return (COUIMaterialEffect.pressTargetScale(height.value, height.value) - 1f) * fraction + 1f
}

@Composable
private fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    desktopLayout: Boolean,
    enabled: Boolean,
    label: String,
    isError: Boolean,
    showPasswordToggle: Boolean,
    colors: LockScreenPasswordInputColors,
    shadowContext: ShadowContext,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
) {
    // 桌面模式下为输入框绘制内描边与内阴影。
    val innerShadowModifier = if (desktopLayout) {
        // Records the field's shadows for its current size; the cache rebuilds them when the size
        // changes.
        Modifier.drawWithCache {
            // One shape builder serves both the shadow recording and the border path, so they
            // describe the same pill.
            val fieldPath: (Size) -> Path = { fieldSize ->
                Path().apply {
                    addRoundRect(
                        RoundRect(
                            Rect(Offset.Zero, fieldSize),
                            CornerRadius(fieldSize.height / 2f, fieldSize.height / 2f),
                        ),
                    )
                }
            }
            val shadows = recordLockInnerShadow(size, shadowContext, fieldPath)
            val path = fieldPath(size)
            // The border and shadow are drawn before the content, so the text and toggle appear
            // above them.
            onDrawWithContent {
                drawLockInnerBorder(path)
                drawLockInnerShadow(shadows, path, Offset.Zero)
                drawContent()
            }
        }
    } else {
        Modifier
    }
    // The clip comes before the background and the draw modifier, so both are cut to the circular
    // shape.
    val fieldSurface =
        Modifier
            .clip(CircleShape)
            .background(colors.backgroundNormal)
            .then(innerShadowModifier)
            .padding(
                start = LockScreenPasswordInputDefaults.fieldPadding,
                end = LockScreenPasswordInputDefaults.fieldPadding - (if (showPasswordToggle) EyeMarginEnd else 0.dp),
            )
    Box(modifier = fieldSurface, contentAlignment = Alignment.CenterStart) {
        // Scopes EyeSize to LocalTextFieldPasswordToggleSize for this TextField only.
        CompositionLocalProvider(LocalTextFieldPasswordToggleSize provides EyeSize) {
            // Positional arguments: no frame mode, and a DpSize with zero width carrying only the
            // vertical padding.
            TextField(
                value,
                onValueChange,
                Modifier.fillMaxWidth(),
                TextFieldMode.None,
                DpSize(0.dp, LockScreenPasswordInputDefaults.fieldPaddingVertical),
                TextFieldDefaults.textFieldColors(colors.textSecondary, iconColor = colors.iconTint),
                label = label,
                enabled = enabled,
                isError = isError,
                showPasswordToggle = showPasswordToggle,
                textStyle = TextFieldDefaults.textStyle(TextFieldMode.None).merge(TextStyle(color = colors.textPrimary)),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = true,
            )
        }
    }
}

@Composable
private fun NextButton(
    nextEnabled: Boolean,
    desktopLayout: Boolean,
    colors: LockScreenPasswordInputColors,
    nextButtonInteractionSource: MutableInteractionSource,
    contentDescription: String,
    pressScale: () -> Float,
    onClick: () -> Unit,
) {
    val arrowIcon = NextArrowIcon
    Box(
        contentAlignment = Alignment.Center,
        modifier =
            Modifier
                .size(LockScreenPasswordInputDefaults.height)
                .graphicsLayer {
                    // 仅桌面模式随按压缩放。
                    val s = if (desktopLayout) pressScale() else 1f
                    scaleX = s
                    scaleY = s
                }.clip(CircleShape)
                .background(colors.backgroundPressed)
                .clickable(
                    interactionSource = nextButtonInteractionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = onClick,
                ).semantics(mergeDescendants = false) {
                    // The description sits on the button box, and the icon passes null, so screen
                    // readers announce it once.
                    this.contentDescription = contentDescription
                },
    ) {
        // The icon's tint alone signals whether next is enabled; the background color stays the
        // same in both states.
        Icon(
            imageVector = arrowIcon,
            contentDescription = null,
            modifier = Modifier.size(LockScreenPasswordInputDefaults.iconSize),
            tint = if (nextEnabled) colors.buttonContent else colors.buttonContentDisabled,
        )
    }
}

/** 下一步箭头图标；填充为黑色，由 Icon 的 tint 着色。 */
private val NextArrowIcon: ImageVector by lazy {
    // autoMirror flips the arrow in RTL layouts, so it points toward the end edge.
    ImageVector
        .Builder(
            name = "LockScreenNext",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
            autoMirror = true,
        ).also { builder ->
            builder.addPath(
                pathData =
                    addPathNodes(
                        "M13.06,19.246C12.865,19.442 12.865,19.758 13.06,19.954L13.696,20.59C13.892,20.785 14.208,20.785 14.404,20.59L14.722,20.272L22.322,12.672C22.693,12.301 22.693,11.699 22.322,11.328L14.722,3.728L14.404,3.41C14.208,3.215 13.892,3.215 13.696,3.41L13.06,4.046C12.865,4.242 12.865,4.558 13.06,4.753L13.378,5.072L19.357,11.05L2.35,11.05L1.9,11.05C1.624,11.05 1.4,11.274 1.4,11.55L1.4,12.45C1.4,12.726 1.624,12.95 1.9,12.95L2.35,12.95L19.356,12.95L13.378,18.928L13.06,19.246Z",
                    ),
                pathFillType = PathFillType.EvenOdd,
                fill = SolidColor(Color.Black),
            )
        }.build()
}

/** 约 30% 透明度的白色。 */
internal val DesktopTertiary = Color(0x4DFFFFFF)

/**
 * The size provided for the password toggle through the composition local.
 */
private val EyeSize: Dp = 34.dp

// 显示密码切换按钮时，输入框末端内边距减去的量。
private val EyeMarginEnd: Dp = 12.dp

/**
 * The single easing curve shared by the error line's fade-in and fade-out.
 */
private val PwdEase = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
