// Stand-in for the engine runtime's condition of an extension; the extension reads nothing of it.
package Conditions;

public class CCndExtension {
}
