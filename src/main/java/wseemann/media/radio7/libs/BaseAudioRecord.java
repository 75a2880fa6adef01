/*
 * Records a voice message while the mic button is held and uploads it, pausing the radio stream
 * for the duration. inicioAudio has to run before any touch, since it fetches micButton and
 * countDownText, which the touch handling and ActionUp use. A press with all three permissions
 * granted starts a countdown and the MediaRecorder. A release, or the label reaching "0", goes
 * through ActionUp, which stops the recorder and may hand the clip to Uploadfile. Every recording
 * writes to the one file named by mFileName.
 */
package wseemann.media.radio7.libs;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import wseemann.media.radio7.MainActivity;
import wseemann.media.radio7.Models.Audios;
import wseemann.media.radio7.R;

public class BaseAudioRecord {

    private static final String LOG_TAG = "BaseAudioRecord";
    /**
     * Static, so every instance shares it; each constructor resets it to the same path, and each
     * recording overwrites that one file until Uploadfile moves it aside.
     */
    private static String mFileName = null;

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    private MainActivity act;

    public BaseAudioRecord(MainActivity mAct){
        act=mAct;

        //Recording Code
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/audiorecord.mp3";
    }

    public void inicioAudio(){
        // MIC RECORD
        micButton = act.findViewById(R.id.micButton);
        micButton.setOnTouchListener(micClick);
        countDownText = act.findViewById(R.id.countDownText);
        countDownText.setText(tiempoMaxRecord);
        countDownText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Reached when onFinish sets "0", or when a last tick under 1000 ms truncates to
                // 0, so an expired timer ends the recording just as a release does.
                if(countDownText.getText().toString().equals("0"))
                    ActionUp();
            }
        });
    }

    /**
     * True when idle: it tells onRecord whether the next call starts or stops, and it is flipped
     * after every call, so false means a recording is running.
     */
    boolean mStartRecording = true;
    /**
     * lastDown is the press time in ms; lastDuration is how long the recording lasted, and it must
     * exceed 1000 for the clip to be sent.
     */
    long lastDown = 0; long lastDuration=0;
    Boolean pauso = false;
    ImageButton micButton;
    TextView countDownText;
    CountDownTimer cd = null;

    /**
     * Seconds: shown while idle, restored after each recording, and the length of the timer below.
     */
    String tiempoMaxRecord = "39";
    /**
     * Count of the three permissions granted at the last press; only 3 lets a press start
     * recording and a release end it.
     */
    int grantedPermission = 0;

    View.OnTouchListener micClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                String[] permisos = {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.RECORD_AUDIO
                };
                // The request shows its dialog asynchronously, so permissions granted there count
                // only from the next press.
                Dexter.withActivity(act)
                        .withPermissions(permisos).withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        grantedPermission = report.getGrantedPermissionResponses().size();
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
                // The listener reports only after this press, so they are counted as granted now.
                grantedPermission = 0;
                // Recounted from the system on every press; e.g. storage granted but microphone
                // denied gives 2, so nothing starts and the later release is ignored too.
                for (String permiso : permisos)
                    if (ContextCompat.checkSelfPermission(act, permiso) == PackageManager.PERMISSION_GRANTED) grantedPermission++;
                if(grantedPermission==3){
                    // Pauses the radio, when the service is bound, for the length of the
                    // recording; ActionUp starts it again.
                    if(act.streamService!=null) act.streamService.pause();
                    countDownText.setVisibility(View.VISIBLE);
                    // Counts down tiempoMaxRecord s in 1 s ticks. For example, millisUntilFinished
                    // 24600 shows "24".
                    cd = new CountDownTimer(Integer.parseInt(tiempoMaxRecord) * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long tiempo = millisUntilFinished / 1000;
                            countDownText.setText(Long.toString(tiempo));
                        }
                        @Override
                        public void onFinish() {
                            countDownText.setText("0");
                        }
                    }.start();

                    lastDown = System.currentTimeMillis();
                    onRecord(mStartRecording);
                    mStartRecording = !mStartRecording;
                    // Taken again after onRecord returns, so lastDuration measures from the moment
                    // the recorder was started, excluding its setup time.
                    lastDown = System.currentTimeMillis();
                    micButton.setBackgroundResource(R.drawable.roundcornerred);
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP) {
                if(grantedPermission==3)
                    ActionUp();
            }
            // Consuming ACTION_DOWN is what makes the view deliver the following ACTION_UP to this
            // listener.
            return true;
        }
    };

    /**
     * Does nothing unless a recording is running, so the timer and a button release cannot both
     * finish it. Otherwise it stops the clip, resumes the stream and sends clips over 1 s while
     * fewer than 25 are logged today; a clip is logged once the server took it.
     */
    private void ActionUp(){
        if(!mStartRecording) {
            onRecord(mStartRecording);
            mStartRecording=!mStartRecording;
            if(act.streamService!=null) act.streamService.start();
            // E.g. a press recorded at 10000 ms and a release at 10800 ms give 800, which is under
            // 1000, so the clip is not sent.
            lastDuration=System.currentTimeMillis()-lastDown;

            micButton.setBackgroundResource(R.drawable.roundcornergreen);
            Audios a = new Audios();
            // Today's logged count decides both the upload and the warning: 24 still sends, while
            // 25 or more only shows the toast.
            List<Audios> enviadosToday = a.GetToday();
            if(lastDuration>1000 && enviadosToday.size()<25) {
                // Uploadfile's constructor renames the file here on the UI thread, before the next
                // recording can reuse the path.
                new Uploadfile().execute();
            }
            // Stops the timer so its later ticks do not overwrite the label restored next; any
            // exception is ignored.
            try{cd.cancel();}catch (Exception e){}
            countDownText.setText(tiempoMaxRecord);
            countDownText.setVisibility(View.INVISIBLE);
            if(enviadosToday.size()>=25){
                Toast.makeText(act.getBaseContext(), "Superaste la cantidad maxima de audios a enviar en el dia.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }
    /**
     * Creates a fresh recorder for each recording. Each stage only logs and toasts on failure, and
     * the next stage still runs.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        try{
            mRecorder.reset();
            // MediaRecorder needs the source before the output format, and the format before the
            // encoder and the output file.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncodingBitRate(128000);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }catch (Exception e){
            Log.e(LOG_TAG, "set() failed");
            Toast.makeText(act.getBaseContext(), "set() failed. 1 " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            Toast.makeText(act.getBaseContext(), "prepare() failed." + e.getMessage(), Toast.LENGTH_LONG).show();
        }catch (Exception e) {
            Log.e(LOG_TAG, "prepare(2) failed");
            Toast.makeText(act.getBaseContext(), "prepare(2) failed." + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        try {
            mRecorder.start();
        }catch (Exception e) {
            Log.e(LOG_TAG, "start() failed");
            Toast.makeText(act.getBaseContext(), "start() failed." + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * If stop fails, no valid clip was recorded, so its file is deleted and nothing is sent. The
     * recorder is released either way.
     */
    private void stopRecording() {
        try {
            // MediaRecorder.stop throws when no valid audio was captured, as on a very short
            // press.
            mRecorder.stop();
        }catch (Exception e){
            new File(mFileName).delete();
        }
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * Uploads the clip just recorded off the UI thread, and logs and reports it once the server
     * took it; the result is not used.
     */
    private class Uploadfile extends AsyncTask<Void, Void, String> {
        // The clip is moved aside, so that the next recording can't overwrite it while it is sent.
        File clip = new File(mFileName.replace(".mp3", System.currentTimeMillis() + ".mp3"));
        /**
         * E.g. ".../audiorecord.mp3" becomes ".../audiorecord" plus the current milliseconds plus
         * ".mp3"; the rename runs on the thread that creates the task.
         */
        Uploadfile() { new File(mFileName).renameTo(clip); }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
        @Override
        protected void onPostExecute(String msg) {
            FileAudio file = new FileAudio(act.getBaseContext());
            if(file.getServerResponseCode()==200){
                Audios a = new Audios();
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                // Time.month counts from 0, so the 3rd of March is stored as "3-2-" followed by
                // the year.
                a.fecha=today.monthDay+"-"+today.month+"-"+today.year;
                a.Crear();
                Toast.makeText(act.getBaseContext(), "Mensaje Enviado!", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread; the renamed clip is deleted after the upload call, whatever
            // its result.
            FileAudio file = new FileAudio(act.getBaseContext());
            file.doFileUpload(clip.getPath());
            clip.delete();
            return null;
        }
    }

    /**
     * Releases a recorder still open, for instance when the activity pauses during a recording,
     * and clears both fields so nothing is released twice.
     */
    public void onPause() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
