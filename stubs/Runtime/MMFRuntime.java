// Stand-in for the engine runtime's activity: it keeps the running extension objects and hands them
// its resume, pause and activity results.
package Runtime;

import RunLoop.CExtensionObject;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class MMFRuntime extends Activity {
	public static MMFRuntime inst;
	public static boolean GPGObject;
	public final List<CExtensionObject> objects = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inst = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (CExtensionObject o : new ArrayList<>(objects))
			o.ext.continueRunObject();
	}

	@Override
	protected void onPause() {
		for (CExtensionObject o : new ArrayList<>(objects))
			o.ext.pauseRunObject();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (CExtensionObject o : new ArrayList<>(objects))
			o.ext.onActivityResult(requestCode, resultCode, data);
	}
}
