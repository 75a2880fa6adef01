/*
 * Records a voice clip from the microphone while the mic button is held, then uploads it in the
 * background. inicioAudio wires the button's touch listener and a countdown label. A press checks
 * the storage and record-audio permissions, pauses the activity's stream service, starts a
 * countdown from tiempoMaxRecord seconds and starts MediaRecorder writing to one fixed file.
 * Releasing the button, or the label reaching "0", runs ActionUp, which stops the recorder and
 * restarts the stream. ActionUp then renames and sends the clip with Uploadfile when the clip is
 * long enough and the daily count allows it. mStartRecording is the shared flag that tells whether
 * the next onRecord call starts or stops recording.
 */
package wseemann.media.radio.libs;

import android.Manifest;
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

import wseemann.media.radio.MainActivity;
import wseemann.media.radio.Models.Audios;
import wseemann.media.radio.R;

public class BaseAudioRecord {
    /**
     * Static, and set by each constructor to audiorecord.mp3 at the external storage root. Every
     * recording writes here, and Uploadfile renames the file away before sending it.
     */
    private static String mFileName = null;

    private static final String LOG_TAG = "BaseAudioRecord";

    private MediaRecorder mRecorder = null;
    private MediaPlayer   mPlayer = null;

    /**
     * True when the next onRecord call starts a recording and false while one runs. It is flipped
     * after each onRecord call, and ActionUp acts only while it is false.
     */
    boolean mStartRecording = true;
    ImageButton micButton;
    /**
     * Press time in milliseconds. ActionUp subtracts it from the release time to get lastDuration.
     */
    long lastDown = 0;
    long lastDuration = 0;
    TextView countDownText;

    private MainActivity act;
    Boolean pauso = false;
    CountDownTimer cd = null;
    /**
     * Maximum clip length in seconds, kept as text because it is also the label's idle text.
     * Parsed, "39" gives a 39000 ms countdown.
     */
    String tiempoMaxRecord = "39";

    /**
     * Set by the Dexter listener, and on each press from the permissions granted then. Recording
     * only proceeds when it equals 3, meaning all three requested permissions are granted.
     */
    int grantedPermission = 0;
    public BaseAudioRecord(MainActivity context){
        act = context;


        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/audiorecord.mp3";
    }
    /**
     * Must run after the activity's layout is set, because both views come from act.findViewById.
     */
    public void inicioAudio(){
        micButton = act.findViewById(R.id.micButton);
        micButton.setOnTouchListener(micClick);

        countDownText = act.findViewById(R.id.countDownText);
        countDownText.setText(tiempoMaxRecord);

        countDownText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The timer's onFinish writes "0", so this stops the recording when time runs out.
                // ActionUp's own reset of the label to tiempoMaxRecord fires this watcher again
                // but does not match.
                if(countDownText.getText().toString().equals("0")){
                    ActionUp();
                }
            }
        });
    }

    View.OnTouchListener micClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The true returned below consumes the down event, which is what lets this listener
            // receive the matching ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                String[] permisos = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                Dexter.withActivity(act)
                        .withPermissions(permisos)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // count how many permissions were granted
                                grantedPermission = report.getGrantedPermissionResponses().size();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
                // The listener reports only after this press, so the count is taken from the
                // permissions granted now.
                grantedPermission = 0;
                for (String permiso : permisos) {
                    if (ContextCompat.checkSelfPermission(act, permiso) == PackageManager.PERMISSION_GRANTED) {
                        grantedPermission++;
                    }
                }
                if(grantedPermission == 3){
                    if(act.streamService != null){
                        act.streamService.pause();
                    }
                    countDownText.setVisibility(View.VISIBLE);
                    // Ticks each second with the whole seconds left, truncated: 38999 ms left
                    // shows 38.
                    cd = new CountDownTimer(Integer.parseInt(tiempoMaxRecord)*1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            long tiempo = millisUntilFinished / 1000;
                            countDownText.setText(Long.toString(tiempo));
                        }

                        public void onFinish() {
                            countDownText.setText("0");
                        }
                    }.start();

                    lastDown = System.currentTimeMillis();

                    // With the flag true this starts recording, and the flip to false marks the
                    // recording as running for ActionUp.
                    onRecord(mStartRecording);
                    mStartRecording = !mStartRecording;

                    lastDown = System.currentTimeMillis();
                    micButton.setBackgroundResource(R.drawable.roundcornerred);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only a press that had all three permissions started a recording, so only then is
                // it stopped here.
                if(grantedPermission == 3) {
                    ActionUp();
                }
            }

            return true;
        }
    };

    /**
     * Shared by button release and countdown end. The !mStartRecording guard turns whichever comes
     * second into a no-op, because the first one flips the flag back to true.
     */
    private void ActionUp(){
        if(!mStartRecording){
            onRecord(mStartRecording);
            mStartRecording = !mStartRecording;

            if(act.streamService != null){
                act.streamService.start();
            }
            lastDuration = System.currentTimeMillis() - lastDown;

            micButton.setBackgroundResource(R.drawable.roundcornergreen);



            Audios a = new Audios();
            List<Audios> enviadosToday = a.GetToday();
            // A 1500 ms clip with 24 entries from GetToday is sent. A 900 ms clip, or 25 entries,
            // is not, and its file stays at mFileName to be overwritten by the next recording.
            if(lastDuration > 1000 && enviadosToday.size() < 25){
                new Uploadfile().execute();
            }
            try{
                cd.cancel();
            }catch (Exception e){

            }
            countDownText.setText(tiempoMaxRecord);
            countDownText.setVisibility(View.INVISIBLE);

            // At 25 or more entries the limit message is shown instead of sending.
            if(enviadosToday.size() >= 25){
                Toast.makeText(act.getBaseContext(), "Superaste la cantidad maxima de audios a enviar en el dia.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onRecord(boolean start){
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }


    /**
     * Uploads the clip just recorded off the main thread, and logs and reports it once the server
     * took it. The returned String is always null.
     */
    private class Uploadfile extends AsyncTask<Void, Void, String> {

        // The clip is moved aside, so that the next recording can't overwrite it while it is sent.
        File clip = new File(mFileName.replace(".mp3", System.currentTimeMillis() + ".mp3"));

        Uploadfile() {
            // Runs on the calling thread when ActionUp creates the task, so the rename is done
            // before execute() hands work to the background thread.
            new File(mFileName).renameTo(clip);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, and the renamed clip is deleted once doFileUpload returns.
            FileAudio file = new FileAudio(act.getBaseContext());
            file.doFileUpload(clip.getPath());
            clip.delete();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(String result) {
            FileAudio file = new FileAudio(act.getBaseContext());
            // Only a 200 response code stores an Audios entry and shows the sent message.
            if(file.getServerResponseCode() == 200){
                Audios a = new Audios();
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                // Time.month is zero-based but monthDay is not, so the fifth day of the first
                // month is stored as "5-0-" followed by the year.
                a.fecha = today.monthDay + "-" + today.month + "-" + today.year;
                a.Crear();//Almacena en la DB que el dia fue usada una subida
                Toast.makeText(act.getBaseContext(), "Mensaje Enviado!",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * A failure in any step is only logged and toasted, and the method still goes on to prepare
     * and start. The setters keep MediaRecorder's order: audio source before output format, and
     * output format before encoder.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        try{
            mRecorder.reset();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncodingBitRate(128000);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }catch (Exception e){
            Log.e(LOG_TAG, "set() failed");
            Toast.makeText(act.getBaseContext(), "set() failed. 1 "+e.getMessage(),Toast.LENGTH_LONG).show();

        }
        try{
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            Toast.makeText(act.getBaseContext(), "prepare() failed." +e.getMessage(),Toast.LENGTH_LONG).show();

        }catch (Exception e){
            Log.e(LOG_TAG, "prepare(2) failed");
            Toast.makeText(act.getBaseContext(), "prepare(2) failed."+e.getMessage(),Toast.LENGTH_LONG).show();
        }

        try {
            mRecorder.start();
        }catch (Exception e){
            Log.e(LOG_TAG, "start() failed");
            Toast.makeText(act.getBaseContext(), "start() failed."+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * If stop() throws, no valid clip was recorded, so its file is deleted and nothing is sent. The
     * recorder is released either way.
     */
    private void stopRecording() {
        try {
            mRecorder.stop();
        }catch (Exception ignored){
            new File(mFileName).delete();
        }
        mRecorder.release();
        mRecorder = null;


    }

    /**
     * Releases the recorder and player if they exist and nulls both fields.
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
