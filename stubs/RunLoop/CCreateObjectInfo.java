// Stand-in for the engine runtime's creation info of an object; the extension reads nothing of it.
package RunLoop;

public class CCreateObjectInfo {
}
