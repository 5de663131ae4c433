package dk.velberel.nemfoto.views;

/**
 * A row of CustomMultipleChoiceDialog: its text, its text colour (a resolved colour, 0 for the
 * default) and an identifier such as a theme id.
 */
public class DialogItemModel {
    private String name;
    private String identifier;
    private int colorResource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getColorResource() {
        return colorResource;
    }

    public void setColorResource(int colorResource) {
        this.colorResource = colorResource;
    }
}
