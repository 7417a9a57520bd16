package id.dralanor.preferences.geovectoreditorlibrary.utilities_view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerDinamic extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static TimePickerDinamic newInstance(int id){
        TimePickerDinamic timePickerDinamic = new TimePickerDinamic();
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        timePickerDinamic.setArguments(arguments);
        return timePickerDinamic;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default time in the picker.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new 24-hour TimePickerDialog and return it.
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Do something with the chosen time.
        String selectedTime = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
        EditText et = (EditText) getActivity().findViewById(getArguments().getInt("id"));
        et.setText(selectedTime);
        //get selected time, and set into edittext
    }
}
