package ru.garmebex.client.gui.dynamic;

import ru.garmebex.smc.utils.SmcField;
import ru.garmebex.smc.utils.converter.SmcConverterEnumName;

/**
 * A field of a dynamic form or a column of its table: the name shown, the name of the record's
 * field it stands for (the name shown when there is none) and how it is edited.
 */
public class DynamicFormConfigurationField
{
    @SmcField
    private String name;
    @SmcField
    private String objFieldName;
    @SmcField(converter = SmcConverterEnumName.class)
    private DynamicFormConfigurationFieldSubType subType = DynamicFormConfigurationFieldSubType.AUTO;

    public String getName()
    {
        return name;
    }

    public String getRealObjFieldName()
    {
        return objFieldName != null && !objFieldName.isBlank() ? objFieldName : name;
    }

    public DynamicFormConfigurationFieldSubType getSubType()
    {
        return subType;
    }
}
