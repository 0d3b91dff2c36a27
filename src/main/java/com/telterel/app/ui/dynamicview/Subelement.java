/*
 * Tree node that describes one dynamic widget. It holds a rendering code that selects the widget
 * kind, labels, default values, the user's chosen values and child nodes, plus a parent link and
 * references to the views that render it. Nodes are Parcelable, but only renderingcode, title,
 * label, value, subelements and settedValue are written, and children are parceled recursively
 * through CREATOR. View holders, parent link, modality, description and error message therefore
 * come back null after a round trip. Validation checks the rendering code and the label-to-child
 * counts, optionally across the whole tree, and leaves the reason in errorMessage.
 */
package com.telterel.app.ui.dynamicview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Subelement implements Parcelable
{
    private String[] label; // post-it per l'utente
    private String[] value; // lista di valori da caricare

    private Subelement[] subelements = null;

    private String[] settedValue; // valore scelto dall'utente

    /**
     * The widgets compare it with WidgetType names, for example DATE_INTERVAL in SDWidgetCalendar.
     * It must be non-blank for isValidSubelement to pass.
     */
    protected String renderingcode;

    private String subelemenTitle; // Titolo di di tutti i sottoelementi del widget
    private String subelemenDescription; // Description di tutti i sottoelementi del widget
    //-------------- LOGICA JAVA ---------------
    private SDWidgetViewGroup[] viewHolder; // View dove sono contenute le istanze di questo sottoelmento ( 1 su un padre con N figli)
    private SDWidgetViewGroup selfViewHolder; // Il riferimento alla view che contiene questo sottoelemento
    private SDWidgetFactoryAbs.WidgetModality widgetModality;

    /**
     * Set only by a failing isValidSubelement check on this node. It is not parceled.
     */
    private String errorMessage;

    public String getRenderingcode()
    {
        return renderingcode;
    }

    public void setRenderingcode(String renderingcode)
    {
        this.renderingcode = renderingcode;
    }

    public String[] getLabel()
    {
        return label;
    }

    public void setLabel(String[] label)
    {
        this.label = label;
    }

    public String[] getValue()
    {
        return value;
    }

    public void setValue(String[] value)
    {
        this.value = value;
    }


    public Subelement() {
        super();
    }

    public Subelement[] getSubelements()
    {
        return subelements;
    }

    public void setSubelements(Subelement[] subelements)
    {
        this.subelements = subelements;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misaligns every later field.
     */
    protected Subelement(Parcel in) {

        //  Qualsiasi oggetto sarà marshaled nel Parcel. Dobbiamo leggere ogni campo che abbiamo
        // scritto nello stesso ordine nel parcel
        renderingcode = in.readString();
        subelemenTitle = in.readString();


        // readArray yields an Object[], so each string array is copied into a real String[] before
        // assignment.
        label = toStringArray(in.readArray(String.class.getClassLoader()));
        value = toStringArray(in.readArray(String.class.getClassLoader()));
        // Children are rebuilt recursively through CREATOR, and their parentSubElement is not
        // restored.
        subelements = in.createTypedArray(Subelement.CREATOR);
        settedValue = toStringArray(in.readArray(String.class.getClassLoader()));
    }

    // readArray restituisce sempre un Object[]: lo converto in String[]
    private static String[] toStringArray(Object[] array)
    {
        // Null stays null, so an unset array survives the round trip. An element that is not a
        // String would make Arrays.copyOf throw ArrayStoreException.
        return array != null ? Arrays.copyOf(array, array.length, String[].class) : null;
    }

    /* Static field used to regenerate object, individually or as arrays */
    public static final Parcelable.Creator<Subelement> CREATOR = new Parcelable.Creator<Subelement>() {

        public Subelement createFromParcel(Parcel pc)
        {
            return new Subelement(pc);
        }

        public Subelement[] newArray(int size)
        {
            return new Subelement[size];
        }
    };



    public String[] getSettedValue()
    {
        return settedValue;
    }

    public void setSettedValue(String[] settedValue)
    {
        this.settedValue = settedValue;
    }

    /**
     * For example, renderingcode X, label [a, b] and no children give "X= [a, b] - 2=null NO
     * subelements" followed by a newline and indent. Children are printed recursively through
     * Arrays.toString.
     */
    @Override
    public String toString()
    {

        String result = renderingcode + "= " + Arrays.toString(label) + " - ";
        if (label != null)
            result += label.length + "=";
        else
            result += "null=";
        if (subelements != null && subelements.length > 0)
            result += subelements.length;
        else
            result += "null";
        if (subelements != null && subelements.length > 0)
        {
            result += "\n      subelements=" + Arrays.toString(subelements);
        }
        else
        {
            result += " NO subelements";
        }
        result += "\n           ";
        return result;
    }


    public SDWidgetViewGroup[] getViewHolder()
    {
        return viewHolder;
    }

    public void setViewHolder(SDWidgetViewGroup[] viewHolder)
    {
        this.viewHolder = viewHolder;
    }


    public SDWidgetViewGroup getSelfViewHolder()
    {
        return selfViewHolder;
    }

    public void setSelfViewHolder(SDWidgetViewGroup selfViewHolder)
    {
        this.selfViewHolder = selfViewHolder;
    }

    /** 
     * Verifca che i dati del root-elementi siano consistenti
     */
    public boolean isValidSubelement()
    {
        // Valid when renderingcode is non-blank and, if labels and children both exist, there are
        // at least as many labels as children. For example, 2 labels with 3 children fails and 3
        // labels with 2 children passes. A null label or child array skips the count check.
        boolean valid = false;
        if (getRenderingcode() != null && !getRenderingcode().trim().equals(""))
        {
            if (getSubelements() != null && getLabel() != null && getLabel().length < getSubelements().length)
            {
                LogPrivate.e(this, new Exception("numero di Label minore dei Subelement associati"));
                errorMessage =  "numero di Label minore dei Subelement associati";
            }
            else
            {
                valid = true;
            }
        }
        else
        {
            LogPrivate.w(this, "Renderingcode = null");
            errorMessage = "Renderingcode = null";
        }
        return valid;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    private void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * Verifca che per tutti i sottoelementi i dati del rootElementi siano consistenti
     */
    public boolean isValidSubelement(boolean controllaTuttoL_Albero)
    {
        // With true, checks this node and then each descendant depth-first, returning false at the
        // first invalid one. The message is stored on that failing node, not on the root. With
        // false, it is the plain single-node check.
        boolean valid = false;
        if (controllaTuttoL_Albero)
        {
            if (isValidSubelement())
            {
                if (getSubelements() != null)
                {
                    for (Subelement sub : getSubelements())
                    {
                        if (!sub.isValidSubelement(true))
                        {
                            return valid;
                        }
                    }
                }
                valid = true;
            }
        }
        else
        {
            valid = isValidSubelement();
        }

        return valid;
    }

	public String getSubelemenTitle() 
	{
		return subelemenTitle;
	}

	public void setSubelemenTitle(String subelementTitle)
	{
		this.subelemenTitle = subelementTitle;
	}

      public String getSubelemenDescription() {
        return subelemenDescription;
    }

    public void setSubelemenDescription(String subelemenDescription) {
        this.subelemenDescription = subelemenDescription;
    }



    //----------------- PARCELABLE -----------------


    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        // The order must match the Parcel constructor. Description, modality, view holders and
        // parent are not written.
        dest.writeString(renderingcode);
        dest.writeString(subelemenTitle);
        dest.writeArray(label);
        dest.writeArray(value);
        dest.writeTypedArray(subelements, flags);
        dest.writeArray(settedValue);


    }

    /**
     * Ignores settedValue, description and the runtime references, so a node holding only a user
     * selection still counts as empty.
     */
    public boolean isEmptyObject()
    {
        return  (label == null &&  value == null && subelemenTitle == null && subelements == null && renderingcode == null);
    }

    public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
        return widgetModality;
    }

    public void setWidgetModality(SDWidgetFactoryAbs.WidgetModality widgetModality) {
        this.widgetModality = widgetModality;
    }

    /**
     * SDWidgetCalendar reads this to take an interval's lower bound. It is not parceled.
     */
    public Subelement getParentSubElement() {
        return parentSubElement;
    }

    public void setParentSubElement(Subelement parentSubElement) {
        this.parentSubElement = parentSubElement;
    }

    private Subelement parentSubElement;

}
