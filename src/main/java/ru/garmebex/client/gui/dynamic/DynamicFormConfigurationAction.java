package ru.garmebex.client.gui.dynamic;

import ru.garmebex.smc.utils.SmcField;

/**
 * An action of a dynamic form: its name, and the value sent first to the execution context when
 * it runs (the name when there is none).
 */
public class DynamicFormConfigurationAction
{
    @SmcField
    private String name;
    @SmcField
    private String ecParamValue;

    public String getName()
    {
        return name;
    }

    public String getEcParamValue()
    {
        return ecParamValue;
    }
}
