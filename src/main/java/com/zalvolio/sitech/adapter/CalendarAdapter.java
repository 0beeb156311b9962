/*
 * Shows a list of PathCalendar entries, each in its own CustomCalendarView, and keeps at most one
 * date selected across all of them. A date tap flags every entry for clearing, unflags the tapped
 * one, reports the date and redraws, and each rebind then clears the selection of flagged
 * calendars. setDatasWithDate supplies the shared Calendar that every item's date range is built
 * from, so that call should come before rows are bound.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.PathCalendar;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.view.CustomCalendarView;
import com.zalvolio.sitech.view.calendar.project.Calendar;

import java.util.List;

import common.StringUtils;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> {

    private Context context;
    private List<PathCalendar> datas;
    private OnCalendarListener listener;
    private String selectedDate;
    private LayoutInflater inflater;
    /**
     * Calendar parsed from the selected date and passed to every item's setDateRange. It stays
     * null until setDatasWithDate runs.
     */
    private Calendar calendar;

    public CalendarAdapter(Context context, List<PathCalendar> datas) {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 清除已选择的日期
     */
    private void clearSelectedDates() {
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) != null) {
                datas.get(i).setClearSelectedDate(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(final CalendarViewHolder holder, final int position) {
        PathCalendar calendar = datas.get(position);
        if (calendar == null) {
            return;
        }

        // Example with three items and a tap in item 1: all three are flagged, item 1 is
        // unflagged, and on redraw items 0 and 2 clear their selection while item 1 keeps it.
        if (calendar.isClearSelectedDate()) {
            holder.calendarView.getCalendarView().clearSelection();
        }
        // this.calendar is needed here because the local variable named calendar hides the field.
        holder.calendarView.setDateRange(calendar, this.calendar);


        if (!StringUtils.isEmpty(selectedDate)) {
            CalendarUtil.checkDate(selectedDate);
        }

        // The tap reads the holder's current adapter position, which follows removeItem.
        holder.calendarView.setMyOnClickListener(new CustomCalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                clearSelectedDates();
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION && datas.get(current) != null) {
                    datas.get(current).setClearSelectedDate(false);
                }
                if (listener != null) {
                    listener.onDateSelected(date);
                }
                // RecyclerView throws if notified during a layout or scroll pass. The exception is
                // only printed, so the flags stay set and take effect on the next bind.
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_calendar, parent, false);
        // The listener is passed in but the holder does not store it. Date taps reach the adapter
        // through setMyOnClickListener in onBindViewHolder.
        return new CalendarViewHolder(view, listener);
    }

    public void setOnCalendarListener(OnCalendarListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list without notifying, so the caller must trigger a redraw itself.
     */
    public void setDatas(List<PathCalendar> mDatas) {
        datas = mDatas;
    }

    /**
     * Parses the date into the shared Calendar and redraws every row with it.
     */
    public void setDatasWithDate(List<PathCalendar> datas, String date) {
        this.datas = datas;
        selectedDate = date;
        calendar = new Calendar(CalendarUtil.parseDate(date));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    /**
     * Only notifies; the entry must already be in the list at pos.
     */
    public void onItemInserted(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * The list is changed before the notification so RecyclerView sees the new size. An
     * out-of-range pos throws from List.remove.
     */
    public void removeItem(int pos) {
        datas.remove(pos);
        notifyItemRemoved(pos);
    }


    class CalendarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomCalendarView calendarView;

        public CalendarViewHolder(View itemView, OnCalendarListener listener) {
            super(itemView);
            calendarView = itemView.findViewById(R.id.id_calendar_view);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
        }

    }


    /**
     * Of these callbacks, this adapter calls only onDateSelected.
     */
    public interface OnCalendarListener {

        void onItemClick(View view, int position);

        void onClear();

        void onDateSelected(String date);
    }

    /**
     * A null list returns null, but an out-of-range position still throws from the list.
     */
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    public List<PathCalendar> getDatas() {
        return datas;
    }
}
