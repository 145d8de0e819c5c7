/*
 * Shows the app's bundled licenses text by reading the raw licenses resource line by line into one
 * string. Each line is followed by a newline, and the result is displayed in a TextView that
 * scrolls on its own.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicensesAcknowledgementActivity extends Activity {

	private TextView licensesTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licenses_acknowledgement);

		licensesTextView = findViewById(R.id.licenses_text_view);

		InputStream stream = getResources().openRawResource(R.raw.licenses);
		// InputStreamReader without a charset decodes the text with the platform default charset.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		// On a read error the trace is printed and only the text read so far is shown. The reader
		// is closed in finally on every path.
		try {
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		licensesTextView.setText(stringBuilder.toString());
		licensesTextView.setMovementMethod(new ScrollingMovementMethod());
	}
}
