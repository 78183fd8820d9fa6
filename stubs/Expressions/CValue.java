// Stand-in for the engine runtime's value: an int or a text, given to and returned by expressions.
package Expressions;

public class CValue {
	private Object value = 0;

	public void forceInt(int v) { value = v; }
	public void forceString(String s) { value = s; }
	public int getInt() { return value instanceof Integer ? (Integer) value : 0; }
	public String getString() { return value instanceof Integer ? value.toString() : (String) value; }
}
