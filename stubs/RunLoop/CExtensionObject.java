// Stand-in for the engine runtime's object that holds an extension (its ho): it creates the
// extension from stored data, runs its frames, raises its conditions and runs the events that the
// game attached to them, and hands it actions and expression parameters.
package RunLoop;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import Extensions.CRunExtension;
import Runtime.MMFRuntime;
import Services.CBinaryFile;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CExtensionObject {
	public final CRunExtension ext;
	public short[] imageList;
	private final Map<Integer, List<Runnable>> events = new HashMap<>();
	private final List<Integer> pending = new ArrayList<>();
	private final ArrayDeque<CValue> expParams = new ArrayDeque<>();

	public CExtensionObject(CRunExtension ext, byte[] storedData) {
		this.ext = ext;
		ext.ho = this;
		MMFRuntime.inst.objects.add(this);
		ext.createRunObject(new CBinaryFile(storedData), new CCreateObjectInfo(), 0);
	}

	/** The game's event: what runs when condition num is raised and true. */
	public void on(int num, Runnable event) {
		events.computeIfAbsent(num, k -> new ArrayList<>()).add(event);
	}

	/** One frame: the extension's handleRunObject, then the conditions queued before it. */
	public void frame() {
		ext.handleRunObject();
		List<Integer> due = new ArrayList<>(pending);
		pending.clear();
		for (int num : due)
			raise(num);
	}

	public void destroy() {
		ext.destroyRunObject(false);
		MMFRuntime.inst.objects.remove(this);
	}

	public void loadImageList(short[] images) { imageList = images; }

	public void pushEvent(int num, int param) { pending.add(num); }

	public void activityEvent(int num, int param) { raise(num); }

	private void raise(int num) {
		if (condition(num))
			for (Runnable event : events.getOrDefault(num, List.of()))
				event.run();
	}

	public boolean condition(int num) { return ext.condition(num, new CCndExtension()); }

	public void action(int num) { ext.action(num, new CActExtension()); }

	public CValue expression(int num, CValue... params) {
		expParams.clear();
		expParams.addAll(Arrays.asList(params));
		return ext.expression(num);
	}

	public CValue getExpParam() { return expParams.poll(); }
}
