/*
 * Stand-in for the game's C++ engine, libgame.so, on the edit box's side: a Robolectric shadow
 * of Cocos2dxEditBoxDialog whose native hand-back keeps and logs the confirmed text.
 */
package stub;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@Implements(Cocos2dxEditBoxDialog.class)
public class EditBoxEngine extends ShadowDialog {
	public static String lastText;

	@Implementation
	protected static void nativeSetEditTextDialogResult(byte[] text) {
		lastText = new String(text, StandardCharsets.UTF_8);
		Log.i("libgame", "nativeSetEditTextDialogResult(" + lastText + ")");
	}
}
