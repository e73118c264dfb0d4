/*
 * Lifecycle contract for an ad renderer: load with a context, then start, pause, resume, stop and
 * dispose, while reporting duration, playhead and module info.
 */
package tv.freewheel.hybrid.renderers.interfaces;

import java.util.HashMap;

public interface IRenderer {
	public abstract void load(IRendererContext rendererContext);

	public abstract void start();

	public abstract void pause();

	public abstract void resume();

	public abstract void stop();

	public abstract void dispose();

	public abstract double getDuration();

	public abstract double getPlayheadTime();

	public abstract HashMap<String, String> getModuleInfo();

	public abstract void resize();
}
