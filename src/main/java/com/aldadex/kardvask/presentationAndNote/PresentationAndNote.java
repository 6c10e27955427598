package com.aldadex.kardvask.presentationAndNote;

import android.app.Activity;

public class PresentationAndNote extends Activity {
}
