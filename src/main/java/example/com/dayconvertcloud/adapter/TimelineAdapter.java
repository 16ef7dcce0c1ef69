/*
 * Draws one resume list, fixed by the type given at construction, into the shared timeline row
 * layout. Only the list matching the type is ever read, and each setter swaps its list and
 * redraws. Tap handling is bound per row and depends on the sign value at bind time.
 */
package example.com.dayconvertcloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.AddEduExperienceActivity;
import example.com.dayconvertcloud.activity.AddWorkExperienceActivity;
import example.com.dayconvertcloud.json.GetPersonalResume;

/**
 * Resume timeline: type 1 = education (setData), type 2 = work experience (setData2). A row tap
 * opens the entry for editing with the "data" extra, unless setSign(1) made the list read-only.
 */
public class TimelineAdapter extends BaseAdapter {
    private Context context;
    private int type;
    /**
     * Defaults to 0, which keeps rows tappable. setSign does not redraw, so a new value only
     * reaches rows bound after it.
     */
    private int sign;
    /**
     * Both lists start empty so getCount and getView work before any data arrives.
     */
    private List<GetPersonalResume.DataBean.EducationBean> eduData = new ArrayList<>();
    private List<GetPersonalResume.DataBean.ExperienceBean> workData = new ArrayList<>();

    public TimelineAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setData(List<GetPersonalResume.DataBean.EducationBean> eduData) {
        this.eduData = eduData;
        notifyDataSetChanged();
    }

    public void setData2(List<GetPersonalResume.DataBean.ExperienceBean> workData) {
        this.workData = workData;
        notifyDataSetChanged();
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    @Override
    public int getCount() {
        // type 1 counts education entries and every other value counts work entries, matching the
        // branches in getView.
        return type == 1 ? eduData.size() : workData.size();
    }

    @Override
    public Object getItem(int position) {
        return type == 1 ? eduData.get(position) : workData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timeline, parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tvSubtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
        if (type == 1) {
            GetPersonalResume.DataBean.EducationBean edu = eduData.get(position);
            tvTitle.setText(edu.getSchool_name());
            // For example, major "Maths" with edu "Bachelor" gives "Maths | Bachelor", and years
            // 2010 and 2014 give "2010 - 2014".
            tvSubtitle.setText(edu.getMajor_name() + " | " + edu.getEdu());
            tvTime.setText(edu.getIn_year() + " - " + edu.getOut_year());
            tvDesc.setVisibility(View.GONE);
        } else {
            GetPersonalResume.DataBean.ExperienceBean work = workData.get(position);
            tvTitle.setText(work.getCompany_name());
            tvSubtitle.setText(work.getJob_name());
            tvTime.setText(work.getIn_time() + " - " + work.getOut_time());
            tvDesc.setText(work.getContent());
            tvDesc.setVisibility(View.VISIBLE);
        }
        // Read-only mode also clears any listener a recycled row got from an earlier bind, so
        // tapping it does nothing.
        if (sign == 1) {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            return convertView;
        }
        // A new listener replaces the previous one on every bind. The bean is looked up from the
        // list when tapped, so after setData or setData2 the captured position indexes the new
        // list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (type == 1) {
                    intent = new Intent(context, AddEduExperienceActivity.class);
                    intent.putExtra("data", eduData.get(position));
                } else {
                    intent = new Intent(context, AddWorkExperienceActivity.class);
                    intent.putExtra("data", workData.get(position));
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
