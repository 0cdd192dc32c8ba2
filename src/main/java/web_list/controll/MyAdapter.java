/*
 * List adapter that builds one row view per RowItem up front, in its constructor, instead of
 * recycling views. Rows are styled by brand name and row type, and every row with a non-empty
 * description starts an image load. Loads run on a two-thread pool. downloadImage reuses a file in
 * the SD cache folder named from the URL's hash, or else downloads, decodes and saves the image as
 * PNG. The bitmap is handed to a Handler, which sets a rounded copy on the row's ImageView.
 * Colours and the background resource come from the Web_list_Manager singleton, and destroy()
 * stops the pool.
 */
package web_list.controll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

import web_list.bll.Web_list_Manager;

public class MyAdapter extends BaseAdapter {

     /**
      * Holds the prebuilt rows in the same order as rowItems, so a list position indexes both.
      */
     List<View> listOfView;
    File folderToSave;
    Context context;
    ArrayList<RowItem> rowItems;
    /**
     * Tasks are submitted with execute only, so this acts as a plain pool that runs at most two
     * downloads at once.
     */
    private ExecutorService executorActive =  Executors.newScheduledThreadPool(2);;

    public MyAdapter(Context context, ArrayList<RowItem> rowItems, String selected) {
        this.context = context;
        this.rowItems = rowItems;
         folderToSave = new File(ApplicationPDB.getInstance(context).getCacheSDStorageAbsolutePath().toString());
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listOfView = new ArrayList<View>();
        // инициализация списка view контролов
        for (RowItem item: rowItems )
        {
            // Inflated with no parent because the views are stored and handed to the ListView
            // later.
            View newView = mInflater.inflate(
                    R.layout.web_list_master_list_item, null);

            newView.setTag(item);
            LinearLayout rowLayout = (LinearLayout)newView.findViewById(R.id.item_row);
            if(ApplicationPDB.getInstance().getBrandName().equals("aoa")) {
                newView.findViewById(R.id.list_devider).setVisibility(View.INVISIBLE);
            }
            // Type "3" rows get a flat brand colour and no pressed or selected state; every other
            // row gets the state selector.
            if(item.getType().equals("3")){

                if(ApplicationPDB.getInstance().getBrandName().equals("aoa")){
                    rowLayout.setBackgroundColor(context.getResources().getColor(R.color.tabDark));
                }
                else if (ApplicationPDB.getInstance().getBrandName().equals("acep"))
                {rowLayout.setBackgroundColor(context.getResources().getColor(R.color.tabGroupAcep));}
                else{
                    rowLayout.setBackgroundColor(context.getResources().getColor(R.color.tabGroupLight));
                }
            }
            else {
                newView.setBackgroundDrawable(MyAdapter.getDrawableSelector(context));
            }

            TextView txtTitle = (TextView) newView.findViewById(R.id.Title);
            ImageView imageView = (ImageView) newView.findViewById(R.id.img);
            listOfView.add(newView);

            txtTitle.setText(item.getTitle());
            int colorText = Web_list_Manager.getInstance(context).getTextColor();
            // A text colour of 0 means none was configured, so the launcher title colour is used.
            if(colorText==0){
                colorText=context.getResources().getColor(R.color.lancherTitleColor);
                txtTitle.setTextColor(colorText);
            }
            else{
                 txtTitle.setTextColor(colorText);
            }


            // The description doubles as the image URL; an empty one hides the image view so the
            // row collapses to its title.
            if (item.getDesc().length() > 0) {
                fetchImage(item.getDesc(), imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds the row background. On tablets it always has pressed and selected colours plus a
     * fallback colour. On phones, a configured colour gives the same three states. Without one, it
     * uses the component's background image with rounded corners as the only state. WILD_CARD
     * matches every state and StateListDrawable takes the first matching entry, so it is added
     * last to avoid hiding pressed and selected.
     */
    public static Drawable getDrawableSelector(Context context){

        // Создаем новый drawable
        StateListDrawable drawable_item = new StateListDrawable();

        if(!ApplicationPDB.getInstance().isPohone()) {
            drawable_item.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(context.getResources().getColor(R.color.btnLight)));
            drawable_item.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(context.getResources().getColor(R.color.btnMedium)));

            if(Web_list_Manager.getInstance(context).getBgColor()!=0) {
                drawable_item.addState(StateSet.WILD_CARD, new ColorDrawable(Web_list_Manager.getInstance(context).getBgColor()));
            }
            else
            {
                drawable_item.addState(StateSet.WILD_CARD, new ColorDrawable(context.getResources().getColor(R.color.web_list_default_color)));

            }
        }
        else {
            if (Web_list_Manager.getInstance(context).getBgColor() != 0) {
                drawable_item.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(context.getResources().getColor(R.color.btnLight)));
                drawable_item.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(context.getResources().getColor(R.color.btnMedium)));
                drawable_item.addState(StateSet.WILD_CARD, new ColorDrawable(Web_list_Manager.getInstance(context).getBgColor()));
            } else {
                // An empty path means no background resource; with no colour either, the selector
                // is returned with no states.
                if (!"".equals(Web_list_Manager.getInstance(context).getPathToResourseBG())) {
                    InputStream bgStream = Web_list_Manager.getInstance(context).getComponent()
                            .getInputStreamForComponentFile(Web_list_Manager.getInstance(context).getPathToResourseBG());
                    // The stream is closed after decoding; decodeStream yields null for unreadable
                    // data, and then no state is added.
                    Bitmap myBitmap = BitmapFactory.decodeStream(bgStream);
                    if (bgStream != null) {
                        try {
                            bgStream.close();
                        } catch (IOException ignored) { }
                    }
                    if (myBitmap != null) {
                      Drawable myDrawable = new BitmapDrawable( context.getResources(),MyAdapter.getRoundedCornerBitmap(myBitmap));
                    drawable_item.addState(StateSet.WILD_CARD, myDrawable);
                    }
                }
            }
        }

        return  drawable_item;
    }
    /**
     * Returns a copy of the bitmap, same size in ARGB_8888, with corners rounded to a 12 px radius
     * and made transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 12;

        paint.setAntiAlias(true);
        // Clears to fully transparent, so everything outside the rounded rectangle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the mask
        // colour matters only through its opaque alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    public  void destroy(){
        // shutdownNow interrupts running downloads and drops queued ones; images already posted to
        // a handler are still applied.
        executorActive.shutdownNow();
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view is ignored. Positions stay valid only while rowItems keeps the size it
        // had at construction, since getCount reads rowItems.
        return listOfView.get( position );
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal item, so two equal items share the lower position as
        // their id.
        return rowItems.indexOf(getItem(position));
    }
    public Bitmap downloadImage(String iUrl) {
        // Both flags stay true until the success path closes the stream and connection itself, so
        // finally only cleans up after an early return or an exception.
        boolean closeStream = true;
        boolean disconect = true;
        URL url = null;
        HttpURLConnection conn = null;
        BufferedInputStream buf_stream = null;
        Bitmap bitmap = null;

        try {


             if ( !folderToSave.exists() ) {
                    folderToSave.mkdir();
             }

            // The cache name is the decimal hash of the URL string, so a negative hash gives a
            // name with a leading minus sign.
            String image_name = String.valueOf(iUrl.hashCode());// cache file is named after the URL hash
            File file = new File(folderToSave, image_name);

            if (file.exists()) {
                 Log.e("EXIST", "file in sc memory");
                // On a cache hit no network call is made; an unreadable file decodes to null and
                // that null is returned.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
            } else {
                url = new URL(iUrl);
                conn = (HttpURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.connect();

                 file = new File(folderToSave, image_name);


                buf_stream = new BufferedInputStream(conn.getInputStream(), 8192);
                try {
                    bitmap = BitmapFactory.decodeStream(buf_stream);
                    // An undecodable response returns null without writing a cache file; finally
                    // still closes the stream and disconnects.
                    if (bitmap == null) {
                        return null;
                    }
                    OutputStream output = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality value of 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
                    Log.e("Download","file was downloaded");
                    output.flush();
                    output.close();
                    buf_stream.close(); // must close

                    conn.disconnect();
                    disconect = false;
                    closeStream = false;

                } catch (OutOfMemoryError e) {
                    Log.w("IMAGE", "Out of memory!!!");
                    return null;
                }
            }
        } catch (MalformedURLException e) {
            Log.e("IMAGE", "Url parsing was failed: " + iUrl);
        } catch (IOException e) {
            Log.d("IMAGE", iUrl + " does not exists");
        } catch (OutOfMemoryError e) {
            Log.w("IMAGE", "Out of memory!!!");
            return null;
        } finally {
            if (closeStream && buf_stream != null) {
                try {
                    buf_stream.close();
                } catch (IOException ignored) { }
            }
            if (disconect && conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    public void fetchImage(final String iUrl, final ImageView iView) {
        // A missing URL or view is silently skipped.
        if (iUrl == null || iView == null) return;

        // The no-argument Handler binds to the looper of the thread calling fetchImage, so the
        // ImageView is updated on that thread; a thread without a looper would throw here.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bitmap image = (Bitmap) msg.obj;
                iView.setImageBitmap(MyAdapter.getRoundedCornerBitmap(image));
            }
        };

        executorActive.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap image = downloadImage(iUrl);
                // Failed downloads post nothing, so the view keeps whatever image the layout gave
                // it.
                if (image != null) {
                    Message msg = handler.obtainMessage(1, image);
                    handler.sendMessage(msg);
                }
            }

        });
    }

}
