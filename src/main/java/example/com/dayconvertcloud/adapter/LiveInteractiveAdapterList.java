/*
 * Binds live chat messages to list rows and picks one of five row layouts from each message's type
 * number: text, voice, image, red packet, or a notice that a red packet was claimed.
 * getItemViewType maps the type number to a view type. getView inflates that type's layout once,
 * caches its child views in a matching holder stored as the row's tag, and then fills the holder
 * from the message on every call. Taps on a voice bubble, a picture or a red packet go to the
 * listener set through setChatClickListener, with the row position, the tapped view and a kind
 * code. setData swaps in a new list and redraws.
 */
package example.com.dayconvertcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.interfaces.LiveChatItemClickListener;
import example.com.dayconvertcloud.json.ChatDataBean;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveInteractiveAdapterList extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy, and both the constructor and setData replace it,
     * so edits to that list show after the next notifyDataSetChanged.
     */
    private List<ChatDataBean> mData = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives taps from voice, image and red packet rows. The click handlers call it without a
     * null check, so it should be set before those rows can be tapped.
     */
    private LiveChatItemClickListener listener;

    /**
     * Each view type value equals the message type number it stands for (0, 2, 3, 16, 17), so all
     * of them stay below getViewTypeCount.
     */
    private final int TYPE1 = 0, TYPE2 = 2, TYPE3 = 3, TYPE4 = 16, TYPE5 = 17;

    public LiveInteractiveAdapterList(Context context, List<ChatDataBean> mData) {
        this.context = context;
        this.mData = mData;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ChatDataBean> mData) {
        this.mData = mData;
        ///刷新数据
        notifyDataSetChanged();
    }

    public void setChatClickListener(LiveChatItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot in the list rather than a message,
        // and it moves when the data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every value returned by getItemViewType must be below this count. 18 makes the largest
        // value used, 17, valid, even though only five types occur.
        return 18;
    }

    @Override
    public int getItemViewType(int position) {
        // A message type number other than 0, 2, 3, 16 or 17 keeps this default and gets the text
        // layout. For example, type 5 shows as a text row.
        int type = TYPE1;
        ChatDataBean chat = mData.get(position);
        if (chat.getMessage_type_number() == 0) {
            type = TYPE1;
        } else if (chat.getMessage_type_number() == 2) {
            type = TYPE2;
        } else if (chat.getMessage_type_number() == 3) {
            type = TYPE3;
        }else if (chat.getMessage_type_number() == 16){
            type = TYPE4;
        }else if (chat.getMessage_type_number() == 17){
            type = TYPE5;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        ViewHolder5 holder5 = null;
        int type = getItemViewType(position);
        // With no recycled row, the layout for this type is inflated, its child views are looked
        // up once and kept in a new holder, and that holder is set as the row's tag.
        if (convertView == null) {
            switch (type) {
                case TYPE1:
                    convertView = inflater.inflate(R.layout.item_live_chat_text, null, false);
                    holder1 = new ViewHolder1();
                    holder1.img_lift = (ImageView) convertView.findViewById(R.id.img_lift);
                    holder1.tv_lift_name = (TextView) convertView.findViewById(R.id.tv_lift_name);
                    holder1.tv_lift_time = (TextView) convertView.findViewById(R.id.tv_lift_time);
                    holder1.tv_content_l = (TextView) convertView.findViewById(R.id.tv_content_l);
                    convertView.setTag(holder1);
                    break;
                case TYPE2:
                    convertView = inflater.inflate(R.layout.item_live_chat_voice, null, false);
                    holder2 = new ViewHolder2();
                    holder2.img_lift = (ImageView) convertView.findViewById(R.id.img_lift);
                    holder2.tv_lift_name = (TextView) convertView.findViewById(R.id.tv_lift_name);
                    holder2.tv_lift_time = (TextView) convertView.findViewById(R.id.tv_lift_time);
                    holder2.voice_layout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
                    holder2.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
                    holder2.vAnim = convertView.findViewById(R.id.vAnim);
                    convertView.setTag(holder2);
                    break;
                case TYPE3:
                    convertView = inflater.inflate(R.layout.item_live_chat_image, null, false);
                    holder3 = new ViewHolder3();
                    holder3.img_lift = (ImageView) convertView.findViewById(R.id.img_lift);
                    holder3.tv_lift_name = (TextView) convertView.findViewById(R.id.tv_lift_name);
                    holder3.tv_lift_time = (TextView) convertView.findViewById(R.id.tv_lift_time);
                    holder3.img_content_l = (ImageView) convertView.findViewById(R.id.img_content_l);
                    convertView.setTag(holder3);
                    break;
                case TYPE4:
                    convertView = inflater.inflate(R.layout.item_live_chat_redpacket, null, false);
                    holder4 = new ViewHolder4();
                    holder4.img_lift = (ImageView) convertView.findViewById(R.id.img_lift);
                    holder4.tv_lift_name = (TextView) convertView.findViewById(R.id.tv_lift_name);
                    holder4.tv_lift_time = (TextView) convertView.findViewById(R.id.tv_lift_time);
                    holder4.tv_redwallet_msg = (TextView) convertView.findViewById(R.id.tv_redwallet_msg);
                    holder4.ll_red_open = (LinearLayout) convertView.findViewById(R.id.ll_red_open);
                    convertView.setTag(holder4);
                    break;
                case TYPE5:
                    convertView = inflater.inflate(R.layout.item_live_chat_collect_redpacket, null, false);
                    holder5 = new ViewHolder5();
                    holder5.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder5.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    holder5.tv_content2 = (TextView) convertView.findViewById(R.id.tv_content2);
                    holder5.tv_content3 = (TextView) convertView.findViewById(R.id.tv_content3);
                    convertView.setTag(holder5);
                    break;
            }

        } else {
            // The list hands back only a row built for the same view type as this position, so the
            // tag is the holder class that this type's case created.
            switch (type) {
                case TYPE1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                case TYPE3:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
                case TYPE4:
                    holder4 = (ViewHolder4) convertView.getTag();
                    break;
                case TYPE5:
                    holder5 = (ViewHolder5) convertView.getTag();
                    break;
            }
        }
        // Binding runs for new and recycled rows alike, so every text, image and listener is
        // overwritten with this position's message.
        switch (type) {
            case TYPE1:
                holder1.tv_lift_name.setText(mData.get(position).getUser().getUsername());
                holder1.tv_lift_time.setText(mData.get(position).getCtime());
                holder1.tv_content_l.setText(mData.get(position).getMessage());
                GlideUtils.loadImageViewRound(context, mData.get(position).getUser().getAvatar(), holder1.img_lift);
                break;
            case TYPE2:
                // An anonymous listener can only capture effectively final locals, which is why
                // the holder gets this final copy.
                final ViewHolder2 finalHolder = holder2;
                holder2.tv_lift_name.setText(mData.get(position).getUser().getUsername());
                holder2.tv_lift_time.setText(mData.get(position).getCtime());
                // Appends two apostrophes to the duration value. For example, 12 becomes 12''.
                holder2.tv_voice_time.setText(mData.get(position).getTime() + "''");
                GlideUtils.loadImageViewRound(context, mData.get(position).getUser().getAvatar(), holder2.img_lift);
                // The listener is replaced on each bind so that a recycled row reports its current
                // position. Kind code 0 marks a voice tap and passes the animation view.
                holder2.voice_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position,finalHolder.vAnim,0);
                    }
                });
                break;
            case TYPE3:
                final ViewHolder3 finalHolder1 = holder3;
                holder3.tv_lift_name.setText(mData.get(position).getUser().getUsername());
                holder3.tv_lift_time.setText(mData.get(position).getCtime());
                GlideUtils.loadImageViewRound(context, mData.get(position).getUser().getAvatar(), holder3.img_lift);
                // Only the first entry of the picture list is shown in the bubble.
                GlideUtils.loadImageViewRound(context, mData.get(position).getPicture().get(0), holder3.img_content_l);

                holder3.img_content_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kind code 1 marks a picture tap and passes the tapped image view.
                        listener.onItemClick(position,finalHolder1.img_content_l,1);
                    }
                });

                break;
            case TYPE4:
                // The background is chosen on every bind because a recycled row keeps its last
                // one. A packet with is_empty 0 and has_accept 0 gets orange_redbao_bg, and an
                // accepted or empty packet gets orange_redbao_bg2.
                if (mData.get(position).getIs_empty()==0){
                    if (mData.get(position).getHas_accept()==0){
                        holder4.ll_red_open.setBackground(context.getResources().getDrawable(R.drawable.orange_redbao_bg));
                    }else{
                        holder4.ll_red_open.setBackground(context.getResources().getDrawable(R.drawable.orange_redbao_bg2));
                    }
                }else{
                    holder4.ll_red_open.setBackground(context.getResources().getDrawable(R.drawable.orange_redbao_bg2));
                }
                holder4.tv_lift_name.setText(mData.get(position).getUser().getUsername());
                holder4.tv_lift_time.setText(mData.get(position).getCtime());
                holder4.tv_redwallet_msg.setText(mData.get(position).getRedwallet_msg());
                GlideUtils.loadImageViewRound(context, mData.get(position).getUser().getAvatar(), holder4.img_lift);

                final ViewHolder4 finalHolder2 = holder4;
                holder4.ll_red_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kind code 2 marks a red packet tap and passes the packet layout.
                        listener.onItemClick(position,finalHolder2.ll_red_open,2);
                    }
                });
                break;
            case TYPE5:
                // Notice rows have no avatar and no listener. The name comes from the message
                // itself rather than its user object, followed by 领取到, and the amount is followed
                // by 元, so money 5 shows 5元.
                holder5.tv_time.setText(mData.get(position).getCtime());
                holder5.tv_content.setText(mData.get(position).getUsername()+"领取到");
                holder5.tv_content2.setText(mData.get(position).getMoney()+"元");
                holder5.tv_content3.setText("红包");
                break;
        }
        return convertView;
    }
    /**
     * Cached views of the text row.
     */
    public class ViewHolder1{
        public ImageView img_lift;
        public TextView tv_lift_name;
        public TextView tv_lift_time;
        public TextView tv_content_l;
    }
    /**
     * Cached views of the voice row. vAnim is handed to the listener when the voice bubble is
     * tapped.
     */
    public class ViewHolder2{
        public ImageView img_lift;
        public TextView tv_lift_name;
        public TextView tv_lift_time;
        public RelativeLayout voice_layout;
        public TextView tv_voice_time;
        public View vAnim;
    }
    /**
     * Cached views of the image row. img_content_l is both the picture and its tap target.
     */
    public class ViewHolder3{
        public ImageView img_lift;
        public TextView tv_lift_name;
        public TextView tv_lift_time;
        public ImageView img_content_l;
    }

    /**
     * Cached views of the red packet row. ll_red_open is the tap target and also carries the
     * background that shows the packet's state.
     */
    public class ViewHolder4{
        public ImageView img_lift;
        public TextView tv_lift_name;
        public TextView tv_lift_time;
        public TextView tv_redwallet_msg;
        public LinearLayout ll_red_open;
    }
    /**
     * Cached views of the claimed-packet notice, which has no sender name or avatar.
     */
    public class ViewHolder5{
        public TextView tv_time;
        public TextView tv_content;
        public TextView tv_content2;
        public TextView tv_content3;
    }
}
