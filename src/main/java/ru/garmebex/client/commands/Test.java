/*
 * Spring Shell commands that build whole module pipelines on a remote server through the injected
 * RmiFacade, one container per command invocation. Every command repeats one pattern: look up a
 * module definition by name, create a module configuration in the container, fetch each named
 * setting, set its value and push it back with a change call, then create named execution contexts
 * on that configuration. Contexts are wired together either by listing earlier contexts inside a
 * new one or by registering context sources, so each referenced object must already be created and
 * its returned DTO kept in a local variable. genPass, textEditor and webApp each finish by
 * creating a context marked TriggerType.SYSTEM that lists the top-level contexts of their graph,
 * while test only returns a text summary of the names it created.
 */
package ru.garmebex.client.commands;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.stereotype.Component;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationSettingDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.enumeration.TriggerType;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Test implements CommandMarker {

    /**
     * Sole channel to the server: every create, find, change and update below goes through this
     * object, so the order of calls on it is the order in which remote objects come into being.
     */
    private final RmiFacade rmiFacade;

    /**
     * Constructor injection lets the facade be final and guarantees it is set before any command
     * method can run.
     */
    @Autowired
    public Test(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    /**
     * Builds a small graph in a container named "main": a PrintValue configuration holding a fixed
     * string, a Socket configuration holding an address and port, a PrintSettings configuration
     * whose context names both of those configurations, and an OrderingExecutor whose context
     * lists the print and socket contexts. Each name appended to the summary is read from the DTO
     * the facade returned, so the text shows what the server reports, one line per object in
     * creation order.
     */
    @CliCommand(value = "test", help = "test.")
    public String test() {
        // Collects one "Kind: name" line per created object; its contents become the command's
        // output.
        StringBuilder sb = new StringBuilder();

        // The container must exist first because every configuration below is built with the
        // returned container DTO rather than the locally constructed one.
        ContainerDTO containerDTO = rmiFacade.containerFacadeCreate(new ContainerDTO(null, "main"));
        sb.append("Container: ").append(containerDTO.getName()).append("\n");

        // One variable is reused for every setting lookup in this method; each find call reassigns
        // it, so a lookup must always be followed by its own setValue and change before the next
        // find.
        ModuleConfigurationSettingDTO moduleConfigurationSettingDTO = null;

        // The definition is fetched by name inline as an argument; this uses the long constructor
        // form, where everything after the two name strings is null.
        ModuleConfigurationDTO moduleConfigurationDTOPrintText = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(null, containerDTO, null, rmiFacade.moduleDefinitionFacadeFind("PrintValue"), "print", "print string", null, null, null, null, null, null, null, null, null, null));
        // Settings are looked up on the configuration returned by the create call, so they can
        // only be touched after that call has completed. If the lookup yields null, the setValue
        // call on the next line throws NullPointerException and the command stops with no summary
        // returned.
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintText, "value");
        moduleConfigurationSettingDTO.setValue("Good morning");
        // The change call is what sends the edited setting through the facade; setValue alone only
        // edits the DTO held in this method.
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintText, "type");
        moduleConfigurationSettingDTO.setValue("STRING");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        sb.append("ModuleConfiguration: ").append(moduleConfigurationDTOPrintText.getName()).append("\n");

        // Context named "main" on the print configuration, with no list of other contexts; its
        // returned DTO is kept because the executor context below refers to it.
        ExecutionContextDTO executionContextDTOPrintText = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintText, "main", null));
        sb.append("ExecutionContext: ").append(executionContextDTOPrintText.getName()).append("\n");

        // Same long constructor form as the print configuration, here for the "Socket" definition
        // in the same container.
        ModuleConfigurationDTO moduleConfigurationDTOSocket = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(null, containerDTO, null, rmiFacade.moduleDefinitionFacadeFind("Socket"), "ping", "ping http", null, null, null, null, null, null, null, null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSocket, "address");
        moduleConfigurationSettingDTO.setValue("google.com");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSocket, "port");
        // The same setValue call that took a String for "address" takes an int here, so the caller
        // decides the value's type per setting.
        moduleConfigurationSettingDTO.setValue(80);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        sb.append("ModuleConfiguration: ").append(moduleConfigurationDTOSocket.getName()).append("\n");

        ExecutionContextDTO executionContextDTOSocket = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOSocket, "main", null));
        sb.append("ExecutionContext: ").append(executionContextDTOSocket.getName()).append("\n");

        // No settings are changed on this configuration, so it keeps whatever the server assigned
        // when it was created.
        ModuleConfigurationDTO moduleConfigurationDTOPrintSettings = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(null, containerDTO, null, rmiFacade.moduleDefinitionFacadeFind("PrintSettings"), "print setting", "print", null, null, null, null, null, null, null, null, null, null));
        sb.append("ModuleConfiguration: ").append(moduleConfigurationDTOPrintSettings.getName()).append("\n");

        // Unlike the executor context below, this context receives a list of module
        // configurations, socket first and print second, and passes it in the fifth constructor
        // slot rather than the fourth.
        ExecutionContextDTO executionContextDTOPrintSettings = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintSettings, "main", null, null, List.of(moduleConfigurationDTOSocket, moduleConfigurationDTOPrintText), null));
        sb.append("ExecutionContext: ").append(executionContextDTOPrintSettings.getName()).append("\n");

        // Shorter seven-argument constructor form: container, definition, then the name and
        // description strings, with the trailing arguments null.
        ModuleConfigurationDTO moduleConfigurationDTOOrderingExecutor = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("OrderingExecutor"), "execute", "execute", null, null, null));
        sb.append("ModuleConfiguration: ").append(moduleConfigurationDTOOrderingExecutor.getName()).append("\n");

        // The list holds the print and socket execution contexts in that order; both were created
        // above, so the list refers to returned DTOs rather than placeholders.
        ExecutionContextDTO executionContextDTOOrderingExecutor = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOOrderingExecutor, "main", null, List.of(executionContextDTOPrintText, executionContextDTOSocket), null, null));
        sb.append("ExecutionContext: ").append(executionContextDTOOrderingExecutor.getName()).append("\n");

        // Output is only the collected names; any exception from the facade propagates to the
        // shell instead, because nothing here catches it.
        return sb.toString();
    }

    /**
     * Builds a container named "genPass" holding a chain in which each step has a context source
     * pointing at the previous step's configuration: form getter, split, converter, symbol
     * generator, then the form's setter context back on the same form configuration. A second
     * OrderingExecutor configuration lists those five contexts in that order, and a Cron
     * configuration's SYSTEM-triggered context lists that executor context.
     */
    @CliCommand(value = "genPass", help = "generate password.")
    public String genPass() {
        // Container created first because every configuration in this method is bound to the
        // returned DTO.
        ContainerDTO containerDTO = rmiFacade.containerFacadeCreate(new ContainerDTO(null, "genPass"));
        ModuleConfigurationSettingDTO moduleConfigurationSettingDTO = null;

        // The form configuration carries four settings and two contexts, "getter" and "setter", so
        // it both starts and ends the chain.
        ModuleConfigurationDTO moduleConfigurationDTOSimpleForm = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("SimpleForm"), "form", "form", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSimpleForm, "name");
        moduleConfigurationSettingDTO.setValue("gen pass");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSimpleForm, "inputLabel");
        // Prompt text shown by the form, which describes the expected input as two space-separated
        // parts, a size and a type.
        moduleConfigurationSettingDTO.setValue("enter setting in format: size type. where type: 1-6");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSimpleForm, "outputText");
        moduleConfigurationSettingDTO.setValue("");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSimpleForm, "buttonName");
        moduleConfigurationSettingDTO.setValue("gen");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);

        // Named "getter" so that it can be told apart from the "setter" context created later on
        // the same configuration.
        ExecutionContextDTO executionContextDTOSimpleFormGetter = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOSimpleForm, "getter", null));

        ModuleConfigurationDTO moduleConfigurationDTOSplitString = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("SplitString"), "split", "split", null, null, null));
        // The split context is created before its source is registered, because the
        // ContextSourceDTO needs the returned context DTO.
        ExecutionContextDTO executionContextDTOSplitString = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOSplitString, "main", null));
        // The context source pairs the split context with the form configuration itself, not with
        // one of the form's contexts.
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOSplitString, moduleConfigurationDTOSimpleForm));

        ModuleConfigurationDTO moduleConfigurationDTOValueTypeConverter = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("ValueTypeConverter"), "convertToLong", "convertToLong", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOValueTypeConverter, "type");
        // The converter's type is set with an int, not a String, so it goes through the same
        // setValue as the string settings.
        moduleConfigurationSettingDTO.setValue(3);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOValueTypeConverter = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOValueTypeConverter, "main", null));
        // Sources the converter context from the split configuration, continuing the chain one
        // step further.
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOValueTypeConverter, moduleConfigurationDTOSplitString));

        ModuleConfigurationDTO moduleConfigurationDTOSymbolsGenerator = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("SymbolsGenerator"), "genPass", "genPass", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSymbolsGenerator, "type");
        // Both generator settings are given as ints; type is written before size, and each gets
        // its own find and change round trip.
        moduleConfigurationSettingDTO.setValue(6);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSymbolsGenerator, "size");
        moduleConfigurationSettingDTO.setValue(8);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOSymbolsGenerator = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOSymbolsGenerator, "main", null));
        // The generator context takes its source from the converter configuration, so the chain
        // order is fixed by these source registrations rather than by creation order alone.
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOSymbolsGenerator, moduleConfigurationDTOValueTypeConverter));

        // Second context on the form configuration; it can only be created once the generator
        // configuration exists, because its source on the next line points there.
        ExecutionContextDTO executionContextDTOSimpleFormSetter = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOSimpleForm, "setter", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOSimpleFormSetter, moduleConfigurationDTOSymbolsGenerator));

        // The same "OrderingExecutor" definition as in test, but a separate configuration whose
        // breakWhenNoDataFromPrev setting is set with the String "true".
        ModuleConfigurationDTO moduleConfigurationDTOOrderingExecutorObservers = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("OrderingExecutor"), "execute", "execute", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOOrderingExecutorObservers, "breakWhenNoDataFromPrev");
        moduleConfigurationSettingDTO.setValue("true");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        // The list order getter, split, converter, generator, setter matches the chain of context
        // sources above; all five contexts must already exist, which is why this call comes after
        // them.
        ExecutionContextDTO executionContextDTOOrderingExecutorObservers = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOOrderingExecutorObservers, "main", null, List.of(executionContextDTOSimpleFormGetter, executionContextDTOSplitString, executionContextDTOValueTypeConverter, executionContextDTOSymbolsGenerator, executionContextDTOSimpleFormSetter), null, null));

        // Cron configuration, created after the executor context it will list.
        ModuleConfigurationDTO moduleConfigurationDTOCron = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("Cron"), "cron", "trigger", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOCron, "time");
        // The time setting is stored as the four-field string given here; any parsing of it
        // happens outside this method.
        moduleConfigurationSettingDTO.setValue("* * * *");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        // Built locally instead of passed straight to create so that its trigger type can be set
        // before the server sees it.
        ExecutionContextDTO executionContextDTOCron = new ExecutionContextDTO(moduleConfigurationDTOCron, "main", null, List.of(executionContextDTOOrderingExecutorObservers), null, null);
        // This is the only context in genPass created with an explicit trigger type; every other
        // context uses whatever the constructor leaves.
        executionContextDTOCron.setTriggerType(TriggerType.SYSTEM);

        // The create call sends the prepared context, including its SYSTEM trigger type and the
        // single-element list with the executor context.
        executionContextDTOCron = rmiFacade.executionContextFacadeCreate(executionContextDTOCron);

        // Fixed reply; success is signalled only by reaching this line, since any facade exception
        // escapes uncaught.
        return "ok";
    }

    /**
     * Builds a container named "textEditor" around one TextEditor configuration with contexts
     * "getter", "search" and "insertDateTime". A single OrderingExecutor configuration gets three
     * contexts: "stop" runs a toggle and a stop-all context, "search" chains a fixed value and a
     * dialog into a joiner feeding the editor, and "insertDateTime" does the same with a fixed
     * value and a date. A Switch context lists those three executor contexts and takes its source
     * from the editor, and a SYSTEM-triggered Cron context lists the editor getter and the switch;
     * the toggle and stop-all contexts are completed last because they refer to objects made after
     * them.
     */
    @CliCommand(value = "textEditor", help = "create text editor application.")
    public String textEditor() {
        // Every configuration below is bound to this returned container DTO.
        ContainerDTO containerDTO = rmiFacade.containerFacadeCreate(new ContainerDTO(null, "textEditor"));
        ModuleConfigurationSettingDTO moduleConfigurationSettingDTO = null;

        // Editor configuration shared by three contexts below; its twelve settings are each
        // written with a separate find, setValue and change round trip.
        ModuleConfigurationDTO moduleConfigurationDTOTextEditor = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("TextEditor"), "editor", "editor", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "name");
        moduleConfigurationSettingDTO.setValue("Editor");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "width");
        // Width and height are passed as ints 1024 and 768, while the name and menu labels are
        // Strings.
        moduleConfigurationSettingDTO.setValue(1024);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "height");
        moduleConfigurationSettingDTO.setValue(768);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "statusBarInitText");
        // The status bar starts with a single space rather than a word.
        moduleConfigurationSettingDTO.setValue(" ");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "mainMenuName");
        moduleConfigurationSettingDTO.setValue("File");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "menuNameNew");
        moduleConfigurationSettingDTO.setValue("New...");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "menuNameOpen");
        moduleConfigurationSettingDTO.setValue("Open");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "menuNameSaveAs");
        moduleConfigurationSettingDTO.setValue("Save as...");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "menuNameSave");
        moduleConfigurationSettingDTO.setValue("Save");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "menuNameExit");
        moduleConfigurationSettingDTO.setValue("Exit");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "mainPluginMenuName");
        moduleConfigurationSettingDTO.setValue("Plugin");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOTextEditor, "pluginMenuNames");
        // One setting carries both plugin labels, "Find" and "Insert Date/Time", joined by "::" in
        // that order.
        moduleConfigurationSettingDTO.setValue("Find::Insert Date/Time");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);

        // The "getter" context has no list and no source; the Cron context at the end lists it
        // first.
        ExecutionContextDTO executionContextDTOTextEditorGetter = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOTextEditor, "getter", null));

        // One executor configuration backs the "stop", "search" and "insertDateTime" contexts,
        // which differ only by name and by the contexts they list.
        ModuleConfigurationDTO moduleConfigurationDTOOrderingExecutor = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("OrderingExecutor"), "execute", "execute", null, null, null));
        ModuleConfigurationDTO moduleConfigurationDTOExecutionContextToggle = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("ExecutionContextToggle"), "toggler", "toggler", null, null, null));
        // Created now with all optional arguments null because the Cron configuration it must
        // manage does not exist yet; its managed list is filled in and pushed by the update near
        // the end.
        ExecutionContextDTO executionContextDTOExecutionContextToggle = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOExecutionContextToggle, "main", null, null, null, null));
        ModuleConfigurationDTO moduleConfigurationDTOStopAllLater = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("StopAllLater"), "stopAll", "stopAll", null, null, null));
        // Also created empty at this point; its list of contexts to stop can only be built after
        // every context it names exists, so it is set at the end of the method.
        ExecutionContextDTO executionContextDTOStopAllLater = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOStopAllLater, "main", null, null, null, null));
        // The "stop" context lists the toggle first and the stop-all context second, using the
        // still-incomplete DTOs created just above.
        ExecutionContextDTO executionContextDTOOrderingExecutorStop = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOOrderingExecutor, "stop", null, List.of(executionContextDTOExecutionContextToggle, executionContextDTOStopAllLater), null, null));

        // PrintValue configuration "numberOne", typed INTEGER with the string value "1"; it is the
        // first listed step of the search branch.
        ModuleConfigurationDTO moduleConfigurationDTOPrintValue = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintValue"), "numberOne", "numberOne", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValue, "type");
        moduleConfigurationSettingDTO.setValue("INTEGER");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValue, "value");
        moduleConfigurationSettingDTO.setValue("1");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOPrintValue = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintValue, "main", null));

        // Dialog configuration whose window name is "Search" and whose button reads "Find".
        ModuleConfigurationDTO moduleConfigurationDTODialogInputText = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("DialogInputText"), "dialog", "dialog", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTODialogInputText, "name");
        moduleConfigurationSettingDTO.setValue("Search");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTODialogInputText, "buttonName");
        moduleConfigurationSettingDTO.setValue("Find");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTODialogInputText = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTODialogInputText, "main", null));

        // Joiner for the search branch; its context receives two sources, and the registration
        // order below puts the number before the dialog.
        ModuleConfigurationDTO moduleConfigurationDTOPrintInput = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintInput"), "join", "join", null, null, null));
        ExecutionContextDTO executionContextDTOPrintInput = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintInput, "main", null));
        // Sources are registered against configurations, not contexts, so the joiner refers to the
        // PrintValue and dialog configurations directly.
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInput, moduleConfigurationDTOPrintValue));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInput, moduleConfigurationDTODialogInputText));
        // Second context on the editor configuration, named "search", fed from the joiner
        // configuration on the next line.
        ExecutionContextDTO executionContextDTOTextEditorSearch = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOTextEditor, "search", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOTextEditorSearch, moduleConfigurationDTOPrintInput));
        // The search executor lists value, dialog, joiner and editor contexts in that order,
        // matching the direction of the context sources above.
        ExecutionContextDTO executionContextDTOOrderingExecutorSearch = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOOrderingExecutor, "search", null, List.of(executionContextDTOPrintValue, executionContextDTODialogInputText, executionContextDTOPrintInput, executionContextDTOTextEditorSearch), null, null));

        // Mirror of the search branch for date insertion: an INTEGER PrintValue "numberFour"
        // holding "4" takes the place of "numberOne".
        ModuleConfigurationDTO moduleConfigurationDTOPrintValue2 = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintValue"), "numberFour", "numberFour", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValue2, "type");
        moduleConfigurationSettingDTO.setValue("INTEGER");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValue2, "value");
        moduleConfigurationSettingDTO.setValue("4");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOPrintValue2 = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintValue2, "main", null));
        ModuleConfigurationDTO moduleConfigurationDTOPrintDate = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintDate"), "dateTime", "dateTime", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintDate, "format");
        // Format string for the date configuration, giving time before date.
        moduleConfigurationSettingDTO.setValue("HH:mm:ss dd MMM yyyy");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOPrintDate = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintDate, "main", null));

        // Separate joiner configuration "join2", so the date branch does not share sources with
        // the search branch's joiner.
        ModuleConfigurationDTO moduleConfigurationDTOPrintInput2 = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintInput"), "join2", "join2", null, null, null));
        ExecutionContextDTO executionContextDTOPrintInput2 = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintInput2, "main", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInput2, moduleConfigurationDTOPrintValue2));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInput2, moduleConfigurationDTOPrintDate));
        // Third context on the editor configuration, named "insertDateTime", sourced from the
        // second joiner.
        ExecutionContextDTO executionContextDTOTextEditorInsertDateTime = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOTextEditor, "insertDateTime", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOTextEditorInsertDateTime, moduleConfigurationDTOPrintInput2));
        // Lists value, date, joiner and editor contexts in the same four-step shape as the search
        // executor context.
        ExecutionContextDTO executionContextDTOOrderingExecutorInsertDateTime = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOOrderingExecutor, "insertDateTime", null, List.of(executionContextDTOPrintValue2, executionContextDTOPrintDate, executionContextDTOPrintInput2, executionContextDTOTextEditorInsertDateTime), null, null));

        ModuleConfigurationDTO moduleConfigurationDTOSwitch = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("Switch"), "switch", "switch", null, null, null));
        // The switch lists the stop, search and insertDateTime executor contexts in that order and
        // takes its source from the editor configuration on the next line.
        ExecutionContextDTO executionContextDTOSwitch = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOSwitch, "main", null, List.of(executionContextDTOOrderingExecutorStop, executionContextDTOOrderingExecutorSearch, executionContextDTOOrderingExecutorInsertDateTime), null, null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOSwitch, moduleConfigurationDTOTextEditor));

        // Cron configuration created after the switch so that its context can list the switch
        // context.
        ModuleConfigurationDTO moduleConfigurationDTOCron = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("Cron"), "cron", "trigger", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOCron, "time");
        moduleConfigurationSettingDTO.setValue("* * * *");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        // Lists the editor getter first and the switch second, and is built locally so the trigger
        // type can be set before creation.
        ExecutionContextDTO executionContextDTOCron = new ExecutionContextDTO(moduleConfigurationDTOCron, "main", null, List.of(executionContextDTOTextEditorGetter, executionContextDTOSwitch), null, null);
        executionContextDTOCron.setTriggerType(TriggerType.SYSTEM);
        // Reassigned with the returned DTO because that returned object is placed in the stop list
        // below.
        executionContextDTOCron = rmiFacade.executionContextFacadeCreate(executionContextDTOCron);

        // Only now can the toggle name the Cron configuration, which did not exist when the toggle
        // context was created; without this update the toggle keeps the empty state it was created
        // with.
        executionContextDTOExecutionContextToggle.setManagedConfigurationList(List.of(moduleConfigurationDTOCron));
        rmiFacade.executionContextFacadeUpdate(executionContextDTOExecutionContextToggle);

        // Twelve contexts, including the Cron, toggle and stop-all contexts themselves; the
        // editor's getter and search contexts and the stop and search executor contexts are not in
        // the list.
        List<ExecutionContextDTO> stopList = new ArrayList<>();
        stopList.add(executionContextDTOTextEditorInsertDateTime);
        stopList.add(executionContextDTOPrintValue);
        stopList.add(executionContextDTODialogInputText);
        stopList.add(executionContextDTOPrintInput);
        stopList.add(executionContextDTOPrintValue2);
        stopList.add(executionContextDTOPrintDate);
        stopList.add(executionContextDTOPrintInput2);
        stopList.add(executionContextDTOOrderingExecutorInsertDateTime);
        stopList.add(executionContextDTOSwitch);
        stopList.add(executionContextDTOCron);
        stopList.add(executionContextDTOExecutionContextToggle);
        stopList.add(executionContextDTOStopAllLater);
        // The list is attached to the stop-all context and sent with an update, the same
        // create-then-update order used for the toggle.
        executionContextDTOStopAllLater.setExecutionContextList(stopList);
        rmiFacade.executionContextFacadeUpdate(executionContextDTOStopAllLater);

        // Fixed reply; any facade failure propagates as an exception instead of changing this
        // text.
        return "ok";
    }

    /**
     * Builds an HTTP request loop in a container named "main": a server configuration on port 8080
     * whose "getNextRequest" context feeds two Get configurations and a path matcher. Two
     * branches, "mainPage" and "errorPage", each turn a fixed status code and body text into a
     * response through a shared converter, a shared PrintInput joiner and a shared executor
     * configuration, and a Switch sourced from the matcher lists both branches. The switch feeds
     * the server's "SentResponse" context, and a SYSTEM-triggered OrderingExecutorObservers
     * context lists the six top-level contexts in request order.
     */
    @CliCommand(value = "webApp", help = "webApp.")
    public String testWebApp() {
        // Uses the same container name as test; every configuration below is bound to this
        // returned DTO.
        ContainerDTO containerDTO = rmiFacade.containerFacadeCreate(new ContainerDTO(null, "main"));
        ModuleConfigurationSettingDTO moduleConfigurationSettingDTO = null;

        // Four-argument constructor form: container, definition, name and description only.
        ModuleConfigurationDTO moduleConfigurationDTOHttpServer = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("HttpServer"), "server", "http server"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOHttpServer, "port");
        moduleConfigurationSettingDTO.setValue(8080);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOHttpServer, "requestTimeout");
        // Both server settings are ints; the timeout is written after the port, each in its own
        // round trip.
        moduleConfigurationSettingDTO.setValue(5000);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);

        // First context on the server configuration; "SentResponse" is the second, created near
        // the end.
        ExecutionContextDTO executionContextDTOHttpServerGetNextRequest = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOHttpServer, "getNextRequest", null));

        ModuleConfigurationDTO moduleConfigurationDTOGetRequestId = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("Get"), "getRequestId", "get request id"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOGetRequestId, "ids");
        // The "ids" setting is given as a string; this configuration and getPath use the same
        // definition and differ only in this value and their names.
        moduleConfigurationSettingDTO.setValue("0");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOGetRequestId = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOGetRequestId, "main", null));
        // Here the source is an execution context, not a configuration as in genPass and
        // textEditor, so the Get context is tied to the server's getNextRequest context
        // specifically.
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOGetRequestId, executionContextDTOHttpServerGetNextRequest));

        // Second Get configuration, also sourced from getNextRequest, with the "ids" value "2".
        ModuleConfigurationDTO moduleConfigurationDTOGetPath = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("Get"), "getPath", "get path"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOGetPath, "ids");
        moduleConfigurationSettingDTO.setValue("2");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOGetPath = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOGetPath, "main", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOGetPath, executionContextDTOHttpServerGetNextRequest));

        ModuleConfigurationDTO moduleConfigurationDTOStringUtilsChoosePath = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("StringUtils"), "choosePath", "choose path"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOStringUtilsChoosePath, "type");
        moduleConfigurationSettingDTO.setValue("MATCH");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOStringUtilsChoosePath, "value");
        // Holds two entries joined by "::", "/main.html" then "/.*"; the switch below lists its
        // branches in the same order, main page first and error page second.
        moduleConfigurationSettingDTO.setValue("/main.html::/.*");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOStringUtilsChoosePath = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOStringUtilsChoosePath, "main", null));
        // The matcher reads from the getPath context, so the path lookup must be created before
        // it.
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOStringUtilsChoosePath, executionContextDTOGetPath));

        // Status value for the main branch, typed INTEGER with the string value "200".
        ModuleConfigurationDTO moduleConfigurationDTOPrintValueCode200 = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintValue"), "printCode200", "printCode200"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValueCode200, "type");
        moduleConfigurationSettingDTO.setValue("INTEGER");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValueCode200, "value");
        moduleConfigurationSettingDTO.setValue("200");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOPrintValueCode200 = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintValueCode200, "main", null));

        // Body text for the main branch, typed STRING.
        ModuleConfigurationDTO moduleConfigurationDTOPrintValueMainPage = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintValue"), "printMainPage", "printMainPage"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValueMainPage, "type");
        moduleConfigurationSettingDTO.setValue("STRING");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValueMainPage, "value");
        moduleConfigurationSettingDTO.setValue("Hello world!!!");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOPrintValueMainPage = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintValueMainPage, "main", null));

        // One converter configuration serves both branches through separately named contexts; its
        // type is set with the int 7.
        ModuleConfigurationDTO moduleConfigurationDTOValueTypeConverterStringToBytes = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("ValueTypeConverter"), "stringToBytes", "stringToBytes"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOValueTypeConverterStringToBytes, "type");
        moduleConfigurationSettingDTO.setValue(7);
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        // Context named "mainPage" on the shared converter, sourced from the main page text
        // context.
        ExecutionContextDTO executionContextDTOValueTypeConverterStringToBytesMainPage = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOValueTypeConverterStringToBytes, "mainPage", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOValueTypeConverterStringToBytesMainPage, executionContextDTOPrintValueMainPage));

        // One joiner configuration also serves both branches, again distinguished only by context
        // name.
        ModuleConfigurationDTO moduleConfigurationDTOPrintInput = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintInput"), "printInput", "printInput"));
        ExecutionContextDTO executionContextDTOPrintInputMainPage = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintInput, "mainPage", null));
        // Three sources in order: request id, status code, converted body; the error branch
        // registers the same three kinds in the same order.
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInputMainPage, executionContextDTOGetRequestId));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInputMainPage, executionContextDTOPrintValueCode200));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInputMainPage, executionContextDTOValueTypeConverterStringToBytesMainPage));

        // Executor shared by both branch contexts, with isNeedReturnDataFromLast set to the String
        // "true".
        ModuleConfigurationDTO moduleConfigurationDTOOrderingExecutor = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("OrderingExecutor"), "execute", "execute"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOOrderingExecutor, "isNeedReturnDataFromLast");
        moduleConfigurationSettingDTO.setValue("true");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        // The main branch lists code, body, converter and joiner contexts, all created above.
        ExecutionContextDTO executionContextDTOOrderingExecutorMainPage = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOOrderingExecutor, "mainPage", null, List.of(executionContextDTOPrintValueCode200, executionContextDTOPrintValueMainPage, executionContextDTOValueTypeConverterStringToBytesMainPage, executionContextDTOPrintInputMainPage), null, null));

        // Status value for the error branch, typed INTEGER with the string value "404".
        ModuleConfigurationDTO moduleConfigurationDTOPrintValueCode404 = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintValue"), "printCode404", "printCode404"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValueCode404, "type");
        moduleConfigurationSettingDTO.setValue("INTEGER");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValueCode404, "value");
        moduleConfigurationSettingDTO.setValue("404");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOPrintValueCode404 = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintValueCode404, "main", null));

        // Body text for the error branch, typed STRING.
        ModuleConfigurationDTO moduleConfigurationDTOPrintValueErrorPage = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("PrintValue"), "printErrorPage", "printErrorPage"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValueErrorPage, "type");
        moduleConfigurationSettingDTO.setValue("STRING");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOPrintValueErrorPage, "value");
        moduleConfigurationSettingDTO.setValue("wrong path!!!");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        ExecutionContextDTO executionContextDTOPrintValueErrorPage = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintValueErrorPage, "main", null));

        // Second context on the shared converter, named "errorPage", sourced from the error text
        // context.
        ExecutionContextDTO executionContextDTOValueTypeConverterStringToBytesErrorPage = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOValueTypeConverterStringToBytes, "errorPage", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOValueTypeConverterStringToBytesErrorPage, executionContextDTOPrintValueErrorPage));

        // Second context on the shared joiner; the request id source is the same getRequestId
        // context used by the main branch.
        ExecutionContextDTO executionContextDTOPrintInputErrorPage = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOPrintInput, "errorPage", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInputErrorPage, executionContextDTOGetRequestId));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInputErrorPage, executionContextDTOPrintValueCode404));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOPrintInputErrorPage, executionContextDTOValueTypeConverterStringToBytesErrorPage));

        // Error branch lists its four contexts in the same order as the main branch.
        ExecutionContextDTO executionContextDTOOrderingExecutorErrorPage = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOOrderingExecutor, "errorPage", null, List.of(executionContextDTOPrintValueCode404, executionContextDTOPrintValueErrorPage, executionContextDTOValueTypeConverterStringToBytesErrorPage, executionContextDTOPrintInputErrorPage), null, null));

        // Switch configuration with isNeedReturnDataFromLast set the same way as the branch
        // executor.
        ModuleConfigurationDTO moduleConfigurationDTOSwitch = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("Switch"), "switch", "switch"));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOSwitch, "isNeedReturnDataFromLast");
        moduleConfigurationSettingDTO.setValue("true");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        // Lists the main page branch then the error page branch, matching the order of the two
        // entries in the matcher's value.
        ExecutionContextDTO executionContextDTOSwitch = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOSwitch, "main", null, List.of(executionContextDTOOrderingExecutorMainPage, executionContextDTOOrderingExecutorErrorPage), null, null));
        // The switch takes its source from the path matcher context, which therefore has to exist
        // before this registration.
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOSwitch, executionContextDTOStringUtilsChoosePath));

        // Context named "SentResponse" on the same server configuration as getNextRequest, sourced
        // from the switch context on the next line.
        ExecutionContextDTO executionContextDTOHttpServerSentResponse = rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(moduleConfigurationDTOHttpServer, "SentResponse", null));
        rmiFacade.contextSourceFacadeCreate(new ContextSourceDTO(executionContextDTOHttpServerSentResponse, executionContextDTOSwitch));

        // Uses the separate "OrderingExecutorObservers" definition, with breakWhenNoDataFromPrev
        // set to the String "true".
        ModuleConfigurationDTO moduleConfigurationDTOOrderingExecutorObservers = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(containerDTO, rmiFacade.moduleDefinitionFacadeFind("OrderingExecutorObservers"), "mainCycle", "mainCycle", null, null, null));
        moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFind(moduleConfigurationDTOOrderingExecutorObservers, "breakWhenNoDataFromPrev");
        moduleConfigurationSettingDTO.setValue("true");
        rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        // Lists getNextRequest, getRequestId, getPath, choosePath, switch and SentResponse in that
        // order; it is built locally so the trigger type can be set before creation.
        ExecutionContextDTO executionContextDTOOrderingExecutorObservers = new ExecutionContextDTO(moduleConfigurationDTOOrderingExecutorObservers, "main", null, List.of(executionContextDTOHttpServerGetNextRequest, executionContextDTOGetRequestId, executionContextDTOGetPath, executionContextDTOStringUtilsChoosePath, executionContextDTOSwitch, executionContextDTOHttpServerSentResponse), null, null);
        executionContextDTOOrderingExecutorObservers.setTriggerType(TriggerType.SYSTEM);
        // This create call is the last step; every context in its list was created earlier in the
        // method.
        executionContextDTOOrderingExecutorObservers = rmiFacade.executionContextFacadeCreate(executionContextDTOOrderingExecutorObservers);

        // Fixed reply; any exception thrown by the facade reaches the shell before this line.
        return "ok";
    }
}
