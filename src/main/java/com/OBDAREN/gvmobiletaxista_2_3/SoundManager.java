/*
 * Keeps one shared SoundPool for short clips, and also writes and reads small text files under
 * external storage. Callers load clips with addSound, and the order of those calls fixes the index
 * later passed to playSound. Each stream id that plays is kept on a stack so stopSounds can halt
 * them all, and cleanup releases the pool. Both file methods resolve names through
 * arquivoNoArmazenamento before touching the disk, and they turn any error into false or an empty
 * string.
 */
package com.OBDAREN.gvmobiletaxista_2_3;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class SoundManager {
    /**
     * Passed to SoundPool as the number of clips that can sound together.
     */
    private static final int MAXSTREAMS = 4;
    private static SoundManager instance = null;
    private Context mContext;
    private SoundPool mSoundPool;
    /**
     * Sample ids returned by load, kept in the order addSound was called.
     */
    private ArrayList<Integer> mSoundPoolMap;
    /**
     * Stream ids returned by play, waiting to be stopped by stopSounds.
     */
    private Stack<Integer> mSongsTransactions;
    private AudioManager mAudioManager;

    private SoundManager(Context context) {
        this.mContext = context;
        this.mSoundPoolMap = new ArrayList<>();
        this.mSongsTransactions = new Stack<>();
        this.mSoundPool = new SoundPool(MAXSTREAMS, AudioManager.STREAM_MUSIC, 0);
        this.mAudioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Creates the instance on the first call only, so later calls ignore their context and get the
     * same object back.
     */
    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    /**
     * Appends the sample id, so the first clip added is index 0 for playSound, the second is index
     * 1, and so on.
     */
    public void addSound(int resId) {
        this.mSoundPoolMap.add(this.mSoundPool.load(this.mContext, resId, 1));
    }

    /**
     * Replaces the whole file with texto, encoded in the platform default charset. Any failure
     * returns false, including a rejected path or a null texto.
     */
    public boolean salvar_arquivo(String nomedoarquivo, String texto) {
        boolean lret = true;
        try {
            File arq = arquivoNoArmazenamento(nomedoarquivo);
            byte[] dados = texto.getBytes();
            FileOutputStream fos = new FileOutputStream(arq);
            try {
                fos.write(dados);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            lret = false;
        }
        return lret;
    }

    // Returns the last line of the file, or "" if it cannot be read
    @JavascriptInterface
    public String carregar_arquivo(String nomedoarquivo) {
        // Each line read overwrites texto. For a file with lines "a" then "b" the result is "b",
        // and an empty file gives "".
        String texto = "";
        try {
            File arq = arquivoNoArmazenamento(nomedoarquivo);
            BufferedReader br = new BufferedReader(new FileReader(arq));
            while (true) {
                String lstrlinha = br.readLine();
                if (lstrlinha != null) {
                    texto = lstrlinha;
                } else {
                    br.close();
                    return texto;
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Resolves the name against the external storage root and throws IOException unless the
     * canonical path stays under that root. Canonicalising collapses segments such as "..", so
     * "../x" is rejected.
     */
    private static File arquivoNoArmazenamento(String nomedoarquivo) throws IOException {
        File base = Environment.getExternalStorageDirectory();
        File arq = new File(base, nomedoarquivo);
        String basePath = base.getCanonicalPath();
        String arqPath = arq.getCanonicalPath();
        // The trailing separator keeps a sibling directory whose name only begins with the root's
        // name from passing the prefix test. It is not doubled when the root already ends with
        // one.
        String prefixo = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!arqPath.startsWith(prefixo)) {
            throw new IOException("Arquivo fora do armazenamento externo: " + nomedoarquivo);
        }
        return arq;
    }

    public void playSound(int index) {
        // The cast comes before the division so the result is a fraction: a volume of 7 out of 15
        // gives about 0.47, used for both channels.
        float volume = (float) this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / this.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Priority 1, no loop, normal rate. An index not yet added throws
        // IndexOutOfBoundsException.
        int id = this.mSoundPool.play(this.mSoundPoolMap.get(index), volume, volume, 1, 0, 1.0f);
        this.mSongsTransactions.push(id);
    }

    public void stopSounds() {
        // Stops streams in reverse play order until the stack is empty. An empty stack does
        // nothing.
        while (this.mSongsTransactions.size() > 0) {
            this.mSoundPool.stop(this.mSongsTransactions.pop());
        }
    }

    /**
     * Afterwards the pool field is null, so addSound and playSound cannot be used again on this
     * singleton.
     */
    public void cleanup() {
        this.mSoundPool.release();
        this.mSoundPool = null;
        this.mSoundPoolMap.clear();
        this.mSongsTransactions.clear();
        this.mAudioManager.unloadSoundEffects();
    }
}
