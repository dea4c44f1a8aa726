/*
 * This is the settings screen for the server username and password. activity_create fills both
 * fields from starter's globals. btnsave_click copies the edited text back into those globals, has
 * common write the settings and closes the screen.
 */
package ixdemex.telascica;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import anywheresoftware.b4a.BA;

public class postavke extends Activity {
	public static postavke mostCurrent;
	public static BA processBA;
	BA activityBA;

	public static Class<?> getObject() {
		return postavke.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "ixdemex.telascica", "ixdemex.telascica.postavke");
			processBA.loadHtSubs(this.getClass());
		}
		activityBA = new BA(this, null, processBA, "ixdemex.telascica", "ixdemex.telascica.postavke");
		setContentView(R.layout.postavke);
		_txtusername = findViewById(R.id.txtUsername);
		_txtpassword = findViewById(R.id.txtPassword);
		_btnsave = findViewById(R.id.btnSave);
		_btnsave.setOnClickListener(v -> processBA.raiseEvent(v, "btnsave_click"));
		// Always true here, unlike main, which passes whether processBA was new.
		processBA.raiseEvent(null, "activity_create", true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mostCurrent = this;
		// No activity_resume event is raised, so the fields are filled only on create.
		processBA.setActivityPaused(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		processBA.setActivityPaused(true);
	}
public EditText _txtusername = null;
public EditText _txtpassword = null;
public Button _btnsave = null;
public ixdemex.telascica.starter _starter = null;
public ixdemex.telascica.common _common = null;
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._txtusername.setText(BA.ObjectToCharSequence(mostCurrent._starter._username));
mostCurrent._txtpassword.setText(BA.ObjectToCharSequence(mostCurrent._starter._password));
return "";
}
public static String  _btnsave_click() throws Exception{
mostCurrent._starter._username = mostCurrent._txtusername.getText().toString();
mostCurrent._starter._password = mostCurrent._txtpassword.getText().toString();
// The globals are set before the write, so _settingswrite stores the new values; AppTest checks
// that the file then holds neither of them as plain text.
mostCurrent._common._settingswrite(mostCurrent.activityBA);
mostCurrent.finish();
return "";
}
}
