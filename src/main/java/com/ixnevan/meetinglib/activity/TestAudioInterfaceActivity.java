/*
 * Test screen that drives the shared AudioInterface singleton by hand. onCreate first initializes
 * the interface, then wires each button to a listener object that receives this activity. It also
 * fills the source and sink spinners from parallel lists of display names and numeric ids.
 * Listeners can read this activity's id constants, lists and selected ids. onDestroy destroys the
 * singleton, pairing with the init done in onCreate.
 */
package com.ixnevan.meetinglib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ixnevan.meetinglib.R;
import com.ixnevan.teamviewerlib.Logging;
import com.ixnevan.teamviewerlib.audio.AudioInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestAudioInterfaceActivity extends Activity
{
	/**
	 * Set when the activity object is constructed and set again in initAudio, both times from the
	 * shared singleton.
	 */
	AudioInterface	audio = AudioInterface.getInstance();

	/**
	 * Source ids and sink ids are separate numbering schemes: pcmSourceId and pcmSinkId are both
	 * 1, so an id means something only together with whether it names a source or a sink.
	 */
	final long	pcmSourceId = 1;
	final long	micSourceId = 2;
	final long	speexSourceId = 3;
	final long	mixedSourceId = 4;
	final long	pcmSinkId = 1;
	final long	speexSinkId = 2;

	/**
	 * Each names list is paired by index with its ids list, e.g. index 2 is "SPEEX Source" with id
	 * 3; adding or reordering an entry in one list needs the same change in the other.
	 */
	final List	sourceNames = new ArrayList();
	final List	sourceIds = new ArrayList();
	final List	sinkNames = new ArrayList();
	final List	sinkIds = new ArrayList();

	/**
	 * The defaults match the first entry added to each spinner.
	 */
	long		selectedSourceId = pcmSourceId;
	long		selectedSinkId = pcmSinkId;

	static int	instanceCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_audio_test);

		// Audio is initialized before any button is wired. A failed init is only logged, and the
		// screen still comes up with all buttons active.
		initAudio();

		((Button) findViewById(R.id.audio_test_init)).setOnClickListener(new AudioTestInitClickListener(this));
		((Button) findViewById(R.id.audio_test_shutdown)).setOnClickListener(new AudioTestShutdownClickListener(this));
		((Button) findViewById(R.id.audio_test_create_source)).setOnClickListener(new AudioTestCreateSourceClickListener(this));
		((Button) findViewById(R.id.audio_test_create_mic)).setOnClickListener(new AudioTestCreateMicClickListener(this));
		((Button) findViewById(R.id.audio_test_playback_play)).setOnClickListener(new AudioTestPlaybackPlayClickListener(this));
		((Button) findViewById(R.id.audio_test_playback_stop)).setOnClickListener(new AudioTestPlaybackStopClickListener(this));
		((Button) findViewById(R.id.audio_test_playback_get_state)).setOnClickListener(new AudioTestPlaybackGetStateClickListener(this));
		((Button) findViewById(R.id.audio_test_record_start)).setOnClickListener(new AudioTestRecordStartClickListener(this));
		((Button) findViewById(R.id.audio_test_record_stop)).setOnClickListener(new AudioTestRecordStopClickListener(this));
		((Button) findViewById(R.id.audio_test_record_get_state)).setOnClickListener(new AudioTestRecordGetStateClickListener(this));

		sourceNames.add("PCM Source");
		sourceNames.add("MIC Source");
		sourceNames.add("SPEEX Source");
		sourceNames.add("MIXED Source");
		sourceIds.add(pcmSourceId);
		sourceIds.add(micSourceId);
		sourceIds.add(speexSourceId);
		sourceIds.add(mixedSourceId);
		Spinner spinner = (Spinner) findViewById(R.id.audio_test_source_spinner);
		// A spinner missing from the layout is skipped, while its name and id lists are still
		// filled.
		if (spinner != null)
		{
			spinner.setOnItemSelectedListener(new AudioTestSourceSelectedListener(this));
			ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The adapter is filled in sourceNames order, so spinner positions line up with
			// sourceIds indices.
			for (Iterator i = sourceNames.iterator(); i.hasNext();)
				arrayAdapter.add((String) i.next());
			spinner.setAdapter(arrayAdapter);
		}

		sinkNames.add("PCM Sink");
		sinkNames.add("SPEEX Sink");
		sinkIds.add(pcmSinkId);
		sinkIds.add(speexSinkId);
		spinner = (Spinner) findViewById(R.id.audio_test_sink_spinner);
		if (spinner != null)
		{
			spinner.setOnItemSelectedListener(new AudioTestSinkSelectedListener(this));
			ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (Iterator i = sinkNames.iterator(); i.hasNext();)
				arrayAdapter.add((String) i.next());
			spinner.setAdapter(arrayAdapter);
		}

		((Button) findViewById(R.id.audio_test_callbacks)).setOnClickListener(new AudioTestCallbacksClickListener(this));

		((Button) findViewById(R.id.audio_test_connect_source_to_sink)).setOnClickListener(new AudioTestConnectSourceToSinkClickListener(this));

		((Button) findViewById(R.id.audio_test_push_data)).setOnClickListener(new AudioTestPushDataClickListener(this));

		((Button) findViewById(R.id.audio_test_mixed_source)).setOnClickListener(new AudioTestMixedSourceClickListener(this));
	}

	private void initAudio()
	{
		Logging.info("TestAudioInterfaceActivity", "init audio");

		audio = AudioInterface.getInstance();

		// The results of init and isValid are checked and logged separately; neither changes
		// control flow.
		if (audio.init())
			Logging.info("TestAudioInterfaceActivity", "init audio done");
		else
			Logging.error("TestAudioInterfaceActivity", "init audio failed");

		if (audio.isValid())
			Logging.info("TestAudioInterfaceActivity", "audio valid");
		else
			Logging.error("TestAudioInterfaceActivity", "audio invalid");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The singleton is destroyed before super.onDestroy runs.
		AudioInterface.destroyInstance();

		super.onDestroy();
	}
}
