/*
 * Holds a dynamic form's settings: display type, title, label, actions and fields, each marked
 * with @SmcField for the smc utilities.
 */
package ru.garmebex.client.gui.dynamic;

import java.util.ArrayList;
import java.util.List;

import ru.garmebex.smc.utils.SmcField;
import ru.garmebex.smc.utils.converter.SmcConverterEnumName;

public class DynamicFormConfiguration
{
    /**
     * Stored through SmcConverterEnumName; defaults to CHAT when not set.
     */
    @SmcField(converter = SmcConverterEnumName.class)
    private DynamicFormConfigurationType type = DynamicFormConfigurationType.CHAT;
    @SmcField
    private String title;
    @SmcField
    private String label;
    /**
     * Actions start as an empty list, but fields start null, so callers must handle a null fields
     * list.
     */
    @SmcField
    private List<DynamicFormConfigurationAction> actions = new ArrayList<>();
    @SmcField
    private List<DynamicFormConfigurationField> fields;

    public DynamicFormConfigurationType getType()
    {
        return type;
    }

    public void setType(DynamicFormConfigurationType type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public List<DynamicFormConfigurationAction> getActions()
    {
        return actions;
    }

    public void setActions(List<DynamicFormConfigurationAction> actions)
    {
        // Setters store the given list reference as it is.
        this.actions = actions;
    }

    public List<DynamicFormConfigurationField> getFields()
    {
        return fields;
    }

    public void setFields(List<DynamicFormConfigurationField> fields)
    {
        this.fields = fields;
    }
}
