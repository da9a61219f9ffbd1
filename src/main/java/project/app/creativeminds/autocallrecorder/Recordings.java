/*
 * Carries one recording's fields between the database, the lists and the player as plain text and
 * int values, with no checks on them. The nine-argument constructor takes them in a fixed order
 * that callers pass positionally. The empty constructor leaves every field null or zero for the
 * setters to fill.
 */
package project.app.creativeminds.autocallrecorder;

import java.io.Serializable;

/**
 * One row of DatabaseManager's table. It travels to PlayerActivity in a Bundle, so it is
 * Serializable.
 */
public class Recordings implements Serializable {

    // "<number>@HH_mm", the table's key and the audio file's name without ".amr"
    String _phoneNumber;
    /**
     * Contact name, or null when none is known; PlayerActivity then shows the number taken from
     * the key.
     */
    String _name;
    // milliseconds, in text form
    String _duration;
    // the call's start in milliseconds, in text form
    String _date;
    /**
     * Clock time of the call as text, such as "9:00 AM".
     */
    String _time;
    // 1 for an incoming call, 0 for an outgoing one
    int _isIncoming;
    /**
     * 1 once the row is saved, 0 while it is in the Inbox.
     */
    int _isSaved;
    /**
     * Photo URI text, which may be null.
     */
    String _imageURI;
    // dd-MM-yyyy, the name of the folder that holds the audio file
    String _datestr;

    public Recordings() {
    }

    /**
     * Argument order matters: adjacent Strings such as _date and _time can be swapped without a
     * compile error.
     */
    public Recordings(String _phoneNumber, String _name, String _duration, String _date, String _time,
                      int _isIncoming, int _isSaved, String _imageURI, String _datestr) {
        this._phoneNumber = _phoneNumber;
        this._name = _name;
        this._duration = _duration;
        this._date = _date;
        this._time = _time;
        this._isIncoming = _isIncoming;
        this._isSaved = _isSaved;
        this._imageURI = _imageURI;
        this._datestr = _datestr;
    }

    public String get_phoneNumber() {
        return _phoneNumber;
    }

    public void set_phoneNumber(String _phoneNumber) {
        this._phoneNumber = _phoneNumber;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_duration() {
        return _duration;
    }

    public void set_duration(String _duration) {
        this._duration = _duration;
    }

    public String get_date() {
        return _date;
    }

    public void set_date(String _date) {
        this._date = _date;
    }

    public String get_time() {
        return _time;
    }

    public void set_time(String _time) {
        this._time = _time;
    }

    public int get_isIncoming() {
        return _isIncoming;
    }

    public void set_isIncoming(int _isIncoming) {
        this._isIncoming = _isIncoming;
    }

    public int get_isSaved() {
        return _isSaved;
    }

    public void set_isSaved(int _isSaved) {
        this._isSaved = _isSaved;
    }

    public String get_imageURI() {
        return _imageURI;
    }

    public void set_imageURI(String _imageURI) {
        this._imageURI = _imageURI;
    }

    public String get_datestr() {
        return _datestr;
    }

    public void set_datestr(String _datestr) {
        this._datestr = _datestr;
    }
}
