// Stand-in for the engine runtime's reader of an object's stored data: little-endian shorts and
// fixed text fields of 2-byte characters, whose text ends at its first NUL.
package Services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CBinaryFile {
	private final ByteBuffer data;

	public CBinaryFile(byte[] bytes) { data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN); }

	public void skipBytes(int n) { data.position(data.position() + n); }

	public short readShort() { return data.getShort(); }

	public String readString(int n) {
		StringBuilder text = new StringBuilder();
		boolean ended = false;
		for (int i = 0; i < n; i++) {
			char c = data.getChar();
			ended |= c == 0;
			if (!ended)
				text.append(c);
		}
		return text.toString();
	}
}
