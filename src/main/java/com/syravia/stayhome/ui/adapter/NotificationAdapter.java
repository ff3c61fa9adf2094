/*
 * Feeds a ListView with one row per Event. Each row shows the event time, plus a title, icon and
 * coloured background chosen by the event type id. The adapter keeps the caller's list and reads
 * it on every count, item and row request.
 */
package com.syravia.stayhome.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syravia.stayhome.R;
import com.syravia.stayhome.code.Code.BusinessObject.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    // Khai báo biến
    private Context context; // Thông tin ứng dụng
    private ArrayList<Event> items; // Danh sách sự kiện


    // Khởi tạo Adapter
    public NotificationAdapter(Context context, ArrayList<Event> items) {
        this.context = context;
        // The list is kept by reference, not copied. After changing it, the caller must call
        // notifyDataSetChanged for the ListView to redraw.
        this.items = items;
    }

    // Số lượng sự kiện tạo ra với adapter
    @Override
    public int getCount() {
        // Count and item lookups read the shared list directly, so a null list throws here.
        return items.size();
    }

    // Thông tin sự kiện vị trí thứ i
    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids are not stable once items are inserted or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Nếu view này chưa được khởi tạo thì khởi tạo nó
        if (view == null) {
            // Khởi tạo view từ 1 layout là list_view_notification_layout
            view = LayoutInflater.from(context).inflate(R.layout.list_view_notification_layout, viewGroup, false);
        }

        // Lấy thông tin sự kiện
        final Event event = (Event) getItem(i);

        // Ánh xạ view
        TextView title=view.findViewById(R.id.title);
        // The views are looked up again for every row because no view holder is cached on the
        // recycled view.
        TextView time=view.findViewById(R.id.time);
        ImageView img=view.findViewById(R.id.icon);
        LinearLayout back=view.findViewById(R.id.backgroudicon);


        // The formatter uses the device's default locale; for example, 5 March 2021 at 14:07:09
        // shows as "05/03/2021 14:07:09". A new formatter is made for each row.
        time.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(event.getTimeStamp()));
        // Views are recycled, so an unhandled type keeps the text, icon and colour left by the
        // previous row; each handled type sets all three.
        switch (event.getEventTypeID())
        {
            // Colour groups: red for types 2 and 5, yellow for 3, 6 and 10, green for 4, 8, 9 and
            // 11, and blue for 7.
            case 2:
                title.setText("Ra khỏi vùng");
                img.setImageResource(R.drawable.ic_out_black_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_red);
                break;
            case 3:
                title.setText("Mất kết nối vòng tay");
                img.setImageResource(R.drawable.ic_disabled_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_yellow);
                break;
            case 4:
                title.setText("Vào trong vùng");
                img.setImageResource(R.drawable.ic_in_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_green);
                break;
            case 5:
                title.setText("Cắt vòng tay");
                img.setImageResource(R.drawable.ic_cut_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_red);
                break;
            case 6:
                title.setText("Tháo vòng tay");
                img.setImageResource(R.drawable.ic_open_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_yellow);
                break;
            case 7:
                title.setText("Tạo vùng an toàn");
                img.setImageResource(R.drawable.ic_create_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_blue);
                break;
            // Types 8 and 9 share the same icon and green background and differ only in title.
            case 8:
                title.setText("Mang vòng tay");
                img.setImageResource(R.drawable.ic_conncet_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_green);
                break;
            case 9:
                title.setText("Kết nối vòng tay");
                img.setImageResource(R.drawable.ic_conncet_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_green);
                break;
            case 10:
                title.setText("Mất Kết nối điện thoại");
                img.setImageResource(R.drawable.ic_disphpne_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_yellow);
                break;
            case 11:
                title.setText("Kết nối lại điện thoại");
                img.setImageResource(R.drawable.ic_conncet_phone_24dp);
                back.setBackgroundResource(R.drawable.bacgroud_green);
                break;
            // Types 0, 1, above 11 or negative fall here and keep whatever the recycled view
            // already showed, or the layout defaults on a new view.
            default:
                break;
        }

        return view;

    }
}
