package app.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.FileHelper;

import com.bumptech.glide.Glide;

import com.ralvavia.mixmergephoto.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every constructor casts context to Activity, so any other context throws ClassCastException.
 */
public class DownloadDialog extends Dialog {
    public ProgressBar progressBar;
    public Activity activity;
    public TextView percentText, statusText;
    public DownloadListener listener;
    public ImageView imageView;
    public DownloadTask task;

    public DownloadDialog(@NonNull Context context) {
        super(context);
        bindActivity(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_background);
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Views are bound only here, so the dialog must be shown before download or loadImage; the
        // task callbacks dereference these views.
        progressBar = findViewById(R.id.progressBarDownloadBackground);
        percentText = findViewById(R.id.txtPercentLoad);
        statusText = findViewById(R.id.txtDialogDLoadBackground);
        ImageButton btnClause = findViewById(R.id.btnClause);
        imageView = findViewById(R.id.imgImageDownload);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // 100 matches the whole-number percent published by DownloadTask.
        progressBar.setMax(100);

        // listener must be set before the close button is tapped.
        btnClause.setOnClickListener(v -> {
            // A cancelled task reports no finish.
            if (task != null) task.cancel(true);
            listener.onCancel();
        });
    }

    private void bindActivity(Context context) {
        activity = (Activity) context;
    }

    public DownloadDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        bindActivity(context);
    }

    public void loadImage(String url){
        Glide.with(activity).load(url).into(imageView);
    }

    public DownloadDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        bindActivity(context);
    }

    /**
     * params[0] is the URL and params[1] the file name inside the download directory.
     */
    public void download(String[] params) {
        task = new DownloadTask();
        task.execute(params);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public class DownloadTask extends AsyncTask<String, String, Void> {
        public boolean failed;
        public File target;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            percentText.setText("0%");
            progressBar.setProgress(0);
            statusText.setText(activity.getResources().getText(R.string.downloading));
        }

        @Override
        public Void doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                //Pega a URL
                URL url = new URL(params[0]);

                //Abre a conexão e pega o tamanho do arquivo
                URLConnection conexao = url.openConnection();
                // This is -1 when no length is sent, and percentages are then skipped.
                int tamanhoArquivo = conexao.getContentLength();

                //Abre a leitura do arquivo via URL
                input = new BufferedInputStream(url.openStream(), 8192);

                //Cria uma saída onde vamos criar o arquivo
                File dir = FileHelper.getDownloadDir(activity);
                // A null directory or an existing file means nothing is written, but the task
                // still finishes normally.
                if (dir != null) {
                    File file = new File(dir + File.separator + params[1]);
                    if (!file.exists()){
                        output = new FileOutputStream(target = file);

                        //Um pequeno buffer para a leitura
                        byte data[] = new byte[1024];

                        //Total de bytes lidos, para a porcentagem
                        long total = 0;

                        int count;

                        //Vai executar até acabar o arquivo e de 1024 em 1024 bytes
                        while ((count = input.read(data)) != -1) {
                            //O total vai ser o total mais a quantidade de bytes que foi lida na vez
                            total += count;

                            //Pega a porcentagem total e atualiza na interface gráfica
                            //Sem tamanho conhecido não há porcentagem
                            if (tamanhoArquivo > 0) {
                                // total is long, so total*100 cannot overflow int. E.g. 512 of
                                // 2048 bytes gives 25.
                                String percentageTotal = "" + (int) ((total * 100) / tamanhoArquivo);
                                publishProgress(percentageTotal);
                            }

                            //Salva os bytes lidos no arquivo
                            output.write(data, 0, count);
                        }

                        //Flush e close do nosso salvamento
                        output.flush();
                        output.close();
                    }
                }
                //Fecha a conexão
                input.close();
            } catch (IOException e) {
                // A failed download closes its streams, leaves no partial file behind and reports
                // no finish.
                e.printStackTrace();
                failed = true;
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                if (target != null) target.delete();
            }
            return null;
        }

        //Pega o valor que o método acima mandou, no caso a porcentagem, atualiza a interface gráfica
        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The percent arrives as a decimal string and is parsed back to int for the bar.
            progressBar.setProgress(Integer.parseInt(values[0]));
            percentText.setText(String.format("%s%%", values[0]));
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Once the activity is destroyed, the text update and onFinish are skipped.
            if(activity.isDestroyed()) return;
            if (failed) {
                statusText.setText(activity.getResources().getText(R.string.download_failed));
                return;
            }
            try {
                statusText.setText(activity.getResources().getText(R.string.finish_download));
                listener.onFinish();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public interface DownloadListener {
        void onFinish();
        void onCancel();
    }
}
