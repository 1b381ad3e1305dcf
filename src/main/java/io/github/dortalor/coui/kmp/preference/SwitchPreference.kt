package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.Switch
import io.github.dortalor.coui.kmp.preference.internal.onTouchDown
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

/**
 * 开关偏好组件：整行可点击，点击时以取反后的状态调用 [onCheckedChange]。
 *
 * @param title 组件标题
 * @param checked 开关是否打开
 * @param onCheckedChange 状态改变回调函数
 * @param modifier 组件样式修改
 * @param summary 概述信息
 */
@Composable
fun SwitchPreference(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    summary: String? = null,
) {
    val currentOnCheckedChange = rememberUpdatedState(onCheckedChange)
    val currentHaptic = rememberUpdatedState(rememberCouiHaptic())
    val onTouchDown = remember { {
        currentHaptic.value(CouiHapticEffect.Switch)
        Unit
    } }
    // Keyed on checked so a tap always passes the negation of the value shown now.
    val onClick = remember(checked) { { currentOnCheckedChange.value(!checked) } }
    BasicComponent(
        modifier = modifier.onTouchDown(enabled = true, onTouchDown = onTouchDown),
        title = title,
        summary = summary,
        // The switch only shows the state; the whole row is the click target.
        endActions = { Switch(checked = checked, onCheckedChange = null) },
        onClick = onClick,
        role = Role.Switch,
    )
}
