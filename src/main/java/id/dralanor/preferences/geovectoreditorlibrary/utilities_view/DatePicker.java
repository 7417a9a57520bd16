package id.dralanor.preferences.geovectoreditorlibrary.utilities_view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

import java.util.Calendar;

public class DatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static DatePicker newInstance(int id){
        DatePicker datePicker = new DatePicker();
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        datePicker.setArguments(arguments);
        return datePicker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
        // Do something with the chosen date.
        String selectedDate = String.valueOf(year) + "-" + String.valueOf(month+1) + "-" + String.valueOf(day);
        System.out.println("tanggal yg dipilih "+selectedDate + " dengan id view "+getArguments().getInt("id"));
        EditText et = (EditText) getActivity().findViewById(getArguments().getInt("id"));
        et.setText(selectedDate);
        //get selected date, and set into edittext
    }
}
