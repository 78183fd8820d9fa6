// Stand-in for the engine runtime's action of an extension; the extension reads nothing of it.
package Actions;

public class CActExtension {
}
