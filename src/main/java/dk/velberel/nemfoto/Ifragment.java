/*
 * Fragment setup steps: toolbar initialisation, view setup and view initialisation.
 */
package dk.velberel.nemfoto;

public interface Ifragment {
    void initToolbar();
    void setupViews();
    void initViews();
}
