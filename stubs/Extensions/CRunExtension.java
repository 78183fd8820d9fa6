// Stand-in for the engine runtime's base class of extension objects: the runtime creates the
// extension, sets ho, and calls these methods; each does nothing until the extension overrides it.
package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import RunLoop.CCreateObjectInfo;
import RunLoop.CExtensionObject;
import Services.CBinaryFile;
import android.content.Intent;

public abstract class CRunExtension {
	public CExtensionObject ho;

	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo co, int version) { return false; }
	public void destroyRunObject(boolean bFast) {}
	public int handleRunObject() { return 0; }
	public void continueRunObject() {}
	public void pauseRunObject() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public boolean condition(int num, CCndExtension cnd) { return false; }
	public int getNumberOfConditions() { return 0; }
	public void action(int num, CActExtension act) {}
	public CValue expression(int num) { return null; }
}
