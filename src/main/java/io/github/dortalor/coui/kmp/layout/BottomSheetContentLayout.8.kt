package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController

// region State Readers
/**
 * Strongly typed [State] readers used by [BottomSheetContentLayout], [BottomSheetContent] and [BottomSheetColumn].
 */
private fun State<Boolean>.readBooleanState(): Boolean = value
/**
 * Reading value here records a snapshot read in the caller's scope, so whatever composition or
 * derived state calls this is invalidated when the geometry changes.
 */
private fun State<SheetGeometry>.readSheetGeometry(): SheetGeometry = value
private fun State<() -> Unit>.readSheetAction(): () -> Unit = value
private fun State<SheetGeometry>.readGeometryState(): SheetGeometry = value
private fun State<() -> Boolean>.readBooleanCallback(): () -> Boolean = value
private fun State<() -> Unit>.readContentAction(): () -> Unit = value
private fun State<Float>.readFloatState(): Float = value
/**
 * The controller can be null; it is returned as is, so callers must handle its absence.
 */
private fun State<SoftwareKeyboardController?>.readKeyboardController(): SoftwareKeyboardController? = value
private fun State<(Float) -> Unit>.readDragCallback(): (Float) -> Unit = value
private fun State<() -> Unit>.readColumnAction(): () -> Unit = value
private fun State<(Float) -> Unit>.readSettleCallback(): (Float) -> Unit = value
// endregion
