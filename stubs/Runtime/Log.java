// Stand-in for the engine runtime's log: hands each line on to android.util.Log.
package Runtime;

public class Log {
	public static void Log(String text) {
		android.util.Log.d("MMFRuntime", String.valueOf(text));
	}
}
