/*
 * Shows the picture whose File arrives in the "picFile" extra. It decodes the whole file into a
 * Bitmap and puts it in the imageTaken view.
 */
package com.welrovel.zicpix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

public class CameraDone extends Activity {
	ImageView imageTaken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("TTT","hello");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_done);
		Intent receivedIntent = getIntent();
		// The extra must be stored as a File (File is Serializable); a missing extra or key makes
		// getExtras()/picFile null here.
		File picFile=(File)receivedIntent.getExtras().get("picFile");  
		// decodeFile returns null for a file it cannot decode, and setImageBitmap(null) then
		// leaves the view empty.
		Bitmap bitmapPic=BitmapFactory.decodeFile(picFile.getAbsolutePath());  

		imageTaken=(ImageView)findViewById(R.id.imageTaken);  
		imageTaken.setImageBitmap(bitmapPic); 
	}


}
