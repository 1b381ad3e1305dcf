package cc.valvonex.fkambientweather;

import android.graphics.RectF;

/**
 * Forwards anchor resolution to the owning panel's surfaces, so frames come from its current
 * attachment state.
 */
class WeatherPanel$1 implements NativeWeatherDeposits.AnchorResolver {
    final /* synthetic */ WeatherPanel this$0;

    WeatherPanel$1(final WeatherPanel panel) {
        this.this$0 = panel;
    }

    @Override // cc.valvonex.fkambientweather.NativeWeatherDeposits.AnchorResolver
    public void beginFrame() {
        this.this$0.surfaces.beginAttachmentFrame();
    }

    @Override // cc.valvonex.fkambientweather.NativeWeatherDeposits.AnchorResolver
    public boolean resolve(int bindingId, RectF localFrame, RectF revealFrame) {
        return this.this$0.surfaces.resolveAttachment(bindingId, localFrame, revealFrame);
    }
}
