package example.com.dayconvertcloud.interfaces;

/**
 * Item tap by position.
 */
public interface OnCardItemClickListener {
    void onItemClick(int position);
}
