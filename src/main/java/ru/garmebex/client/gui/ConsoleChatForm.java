package ru.garmebex.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.api.dto.ObjectField;
import ru.garmebex.api.enumeration.ActionType;
import ru.garmebex.api.enumeration.CommandType;
import ru.garmebex.api.enumeration.MessageType;
import ru.garmebex.api.enumeration.ObjectType;
import ru.garmebex.client.gui.dynamic.DynamicFormConfiguration;
import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.gui.utils.PopupMouseAdapter;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.execution.CommandDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.execution.ProcessActionDTO;
import ru.garmebex.remote.api.dto.execution.ProcessActionMessageDTO;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.smc.utils.ModuleUtils;

/**
 * Класс для отображения коннектора с сообщениями в виде чата
 *
 */
public class ConsoleChatForm {
    private final static DateTimeFormatter formatter = DateTimeFormatter
            .ofPattern("dd.MM.yyyy HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final JFrame mainFrame;
    private final RmiFacade rmiFacade;
    private final GuiUtils guiUtils;
    private final MessageSource messageSource;
    private final ApplicationDTO applicationDTO;
    private final ExecutionContextDTO executionContextDTO;
    private final DynamicFormConfiguration dynamicFormConfiguration;
    private final String inputLabel;
    public final JFrame frame;
    private final List<String> paths;
    private final boolean allowHtml;
    private JPanel panel;
    private JButton buttonAdd;
    private JButton buttonClear;
    private JTextArea textArea;
    private JPanel panelContent;
    private JLabel labelHeader;
    private JScrollPane scrollPane;
    private GridBagConstraints gbc;

    private final AtomicReference<CommandDTO> currentCommandDTO = new AtomicReference<>();

    private Timer timerCommand;

    public ConsoleChatForm(
            JFrame mainFrame,
            RmiFacade rmiFacade,
            GuiUtils guiUtils,
            MessageSource messageSource,
            ApplicationDTO applicationDTO,
            ExecutionContextDTO executionContextDTO,
            DynamicFormConfiguration dynamicFormConfiguration) {


        this.mainFrame = mainFrame;
        this.rmiFacade = rmiFacade;
        this.guiUtils = guiUtils;
        this.messageSource = messageSource;
        this.applicationDTO = applicationDTO;
        this.executionContextDTO = executionContextDTO;
        this.dynamicFormConfiguration = dynamicFormConfiguration;
        String nameButtonAdd = this.messageSource != null ?
                this.messageSource.getMessage("button.add", null,
                        LocaleContextHolder.getLocale()) : "Add";
        String nameButtonClear = this.messageSource != null ?
                this.messageSource.getMessage("button.clear", null,
                        LocaleContextHolder.getLocale()) : "Clear";
        currentCommandDTO.set(null);

        this.inputLabel = ">";
        this.paths = null;
        this.allowHtml = true;

        frame = new JFrame(this.messageSource != null ? this.messageSource.getMessage("window.console.chat.name",
                new Object[]{this.applicationDTO != null ? this.applicationDTO.getName() : ""},
                LocaleContextHolder.getLocale()) : "Console");

        $$$setupUI$$$();

        buttonAdd.setText(nameButtonAdd);
        buttonClear.setText(nameButtonClear);
        scrollPane.getVerticalScrollBar().setUnitIncrement(30);

        gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        if (this.rmiFacade != null && this.executionContextDTO != null) {
            init();
        }

        // Создание панели с элементами интерфейса чата
        frame.setContentPane(panel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null); // Центрирование окна
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                stopTimerCommand();// остановка таймера получения новых сообщений с сервера
                if (applicationDTO != null) {
                    rmiFacade.applicationFacadeStopAll(applicationDTO, true);
                }
            }
        });
    }

    public static void main(String[] args) {
        ConsoleChatForm form = new ConsoleChatForm(null, null, null, null, null, null, null);
        form.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        form.frame.setVisible(true);
    }

    private void cleanPanelContent() {
        panelContent.removeAll();
        panelContent.revalidate();
        panelContent.repaint();

        // GridBagConstraints.HORIZONTAL размер по горизонтали
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
    }

    private void init() {
        if (dynamicFormConfiguration != null) {
            if (dynamicFormConfiguration.getTitle() != null) {
                frame.setTitle(dynamicFormConfiguration.getTitle());
            }
            if (dynamicFormConfiguration.getLabel() != null) {
                labelHeader.setText(dynamicFormConfiguration.getLabel());
                labelHeader.setVisible(true);
            }
        }

        cleanPanelContent();
        buttonAdd.addActionListener(e -> {
            // Добавление панелей и подпанелей с текстом в нужном порядке
            addPanel(List.of(textArea.getText()), false);

            if (rmiFacade != null && executionContextDTO != null) {
                currentCommandDTO.set(rmiFacade.systemFacadeExecute(
                        rmiFacade.moduleConfigurationFacadeFind(executionContextDTO.getConfiguration().getId()),
                        executionContextDTO,
                        CommandType.EXECUTE,
                        guiUtils.convertStringToValues(textArea.getText(), false)));
            }
            textArea.setText("");
            frame.repaint();
        });

        buttonClear.addActionListener(e -> {
            cleanPanelContent();
            textArea.setText("");
        });
        textArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Событие нажатия Shift + Enter
                if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isShiftDown()) {
                    buttonAdd.doClick();
                }
            }
        });
        startTimerCommand(1_000);
    }

    private JPanel addPanel(Object obj, Instant time) {
        //тело панели
        JPanel valuePanel = null;

        if (obj instanceof ProcessActionMessageDTO) {
            ProcessActionMessageDTO msg = (ProcessActionMessageDTO) obj;
            time = msg.getCreated().toInstant();

            if (ModuleUtils.isObjectArray(msg)) {
                ObjectArray objectArray = ModuleUtils.getObjectArray(msg);
                if (ModuleUtils.isArrayContainObjectElements(objectArray)) {
                    if (paths != null) {
                        valuePanel = createPanelValue(ModuleUtils.findFields(objectArray, paths).stream()
                                .flatMap(Collection::stream)
                                .map(ModuleUtils::toString)
                                .collect(Collectors.joining("\n")), isError(msg));
                    } else {
                        valuePanel = new JPanel(new BorderLayout());

                        JTable table = new JTable();
                        table.setFillsViewportHeight(true);// таблица по ширине родительского компонента
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);// отключаем автоматическую подгонку ширины столбцов
                        initTable(table, objectArray, true);

                        // Добавляем заголовки таблицы
                        valuePanel.add(table.getTableHeader(), BorderLayout.NORTH);
                        // Добавляем таблицу в центральную область
                        valuePanel.add(table, BorderLayout.CENTER);

                    }
                } else if (objectArray.isSimple()) {
                    valuePanel = createPanelValue(Stream.iterate(0, i -> i + 1)
                            .limit(objectArray.size())
                            .map(n -> objectArray.get(n).toString())
                            .collect(Collectors.joining(" , ")), isError(msg));
                }
            }
            // Если панель не была создана
            if (valuePanel == null) {
                valuePanel = createPanelValue(ModuleUtils.toString(msg), isError(msg));
            }
        } else {
            valuePanel = createPanelValue(obj.toString(), false);
        }
        // всплывающие меню по методам класса JPopupMenu
        JPopupMenu popupMenu = new JPopupMenu();
        // создание непосредственно самих пукнтов
        JMenuItem miCopy = new JMenuItem(messageSource.getMessage("menu.copy.value.to.buffer", null,
                LocaleContextHolder.getLocale()));
        miCopy.addActionListener(e -> {
            if (obj instanceof ProcessActionMessageDTO) {
                guiUtils.copyValueToBuffer(mainFrame, (ProcessActionMessageDTO) obj, null);
            } else {
                guiUtils.copyValueToBuffer(mainFrame, null, obj);
            }
        });
        popupMenu.add(miCopy);
        //реализация правой кнопки мыши для копирования значения
        PopupMouseAdapter popupMouseAdapter = new PopupMouseAdapter(e -> {
            miCopy.setEnabled(true);
            //  метод отображения рабочего меню
            popupMenu.show((JComponent) e.getSource(), e.getX(), e.getY());
        });
        valuePanel.addMouseListener(popupMouseAdapter);
        for (Component c : valuePanel.getComponents()) {
            c.addMouseListener(popupMouseAdapter);
        }
        return valuePanel;

    }


    private void addPanel(List<Object> values, boolean isAnswer) {
        if (values == null || values.isEmpty()) {
            return;
        }

        String answerLabel = "<";
        Instant time = Instant.now();
        JPanel mainPanel;
        // FlowLayout(leftAlign) расставляем компоненты
        mainPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        JPanel bubblePanel;
        // BorderLayout(0, 0) расставляем компоненты
        bubblePanel = new JPanel(new BorderLayout());
        // задание отображения черной рамки с обводкой
        bubblePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        // Создание панели для хранения панелей с тексом (значение , тело сообщения)
        JPanel valuePanel = new JPanel();
        // указание layout-менеджера и layout для панели
        valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.Y_AXIS));

        values.forEach(obj -> {
            valuePanel.add(addPanel(obj, time));
        });
        //нициализация поля для даты сообщения и заголовка
        JTextField label = new JTextField(String.format("%s %s", isAnswer ? answerLabel : inputLabel,
                formatter.format(time)));
        label.setEditable(false);
        label.setBorder(null);
        bubblePanel.add(label, BorderLayout.NORTH);
        //если приходит ответ
        if (isAnswer) {
            // Определение высоты и ширины
            mainPanel.add(Box.createRigidArea(new Dimension(30, 30)));
        }
        // Распределение компонетов
        bubblePanel.add(valuePanel, BorderLayout.CENTER);
        mainPanel.add(bubblePanel);
        // Добавление +1 к сброке
        gbc.gridy++;
        panelContent.add(mainPanel, gbc);
        // пересчитать все компоненты в контейнере
        panelContent.revalidate();

        SwingUtilities.invokeLater(() -> scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum()));
    }

    /**
     * Представляет {@code String} для HTML экранирование.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private JPanel createPanelValue(String text, boolean isError) {
        //значение текста тело сообщения
        text = text.trim();
        //Если html текст доступен
        if (allowHtml) {
            text = escapeHtml(text).replace("\n", "<br/>");
            if (isError) {
                text = "<font color='red'>" + text + "</font>";
            }
        }
        JTextPane textPane = new JTextPane();
        // отображение текста как HTML
        if (allowHtml) {
            textPane.setContentType("text/html");
        }
        //заносим значение текста
        textPane.setText(text);
        textPane.setEditable(false);// запрет на изменение
        textPane.setBackground(null);
        // обрамления границы у тексте
        textPane.setBorder(null);
        //панельность для значений
        JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        valuePanel.add(textPane);
        return valuePanel;
    }

    /**
     * загрузка данных из ObjectArray в таблицу
     *
     * @param table         таблица для заполнения данными
     * @param objectArray   данные для таблицы
     * @param loadAllFields true - метод будет использовать все возможные поля в данных, false - метод будет использовать поля первого эелемента
     * @return возвращаем количество значений в объектной таблице
     */
    private int initTable(JTable table, ObjectArray objectArray, boolean loadAllFields) {
        // проверка св-ва на null
        if (table == null) {
            return 0;
        }
        // проверка объекта на метод
        if (objectArray == null || objectArray.size() == 0 || objectArray.getType() != ObjectType.OBJECT_ELEMENT) {
            table.setModel(new DefaultTableModel((new Vector()), new Vector(List.of("name", "value"))));
            return 0;
        }
        List<String> headers;

        if (loadAllFields) {
            headers = Stream.iterate(0, i -> i + 1)
                    .limit(objectArray.size())
                    .map(n -> (ObjectElement) objectArray.get(n))
                    .flatMap(e -> e.getFields().stream().map(ObjectField::getName))
                    .distinct()
                    .collect(Collectors.toList());
        } else {
            headers = ((ObjectElement) objectArray.get(0)).getFields().stream()
                    .map(ObjectField::getName)
                    .collect(Collectors.toList());
        }

        if (headers.isEmpty()) {
            headers = List.of("name", "value");
        } else {
            List<String> headersPrimary = List.of("id", "ID", "name", "NAME", "key", "KEY");
            List<String> headersNew = new ArrayList<>(headers.size() + 1);

            List<String> headersTmp = headers;
            headersPrimary.forEach(h -> {
                if (headersTmp.remove(h)) {
                    headersNew.add(h);
                }
            });
            headersNew.addAll(headers);
            headers = headersNew;
        }

        int countValuesInTable = headers.size();
        Vector<Vector<String>> data = new Vector<>(objectArray.size() + 1);

        for (int i = 0; i < objectArray.size(); i++) {
            ObjectElement objectElement = (ObjectElement) objectArray.get(i);
            // отсутствующее в элементе поле дает пустую ячейку, чтобы следующие значения не сдвигались
            data.add(headers.stream()
                    .map(s -> objectElement.findFieldIgnoreCase(s).map(f -> (f.getValue() != null) ? f.getValue().toString() : "NULL").orElse(null))
                    .collect(Collectors.toCollection(Vector::new)));
        }
        table.setModel(new DefaultTableModel(data, new Vector(headers)));

        return countValuesInTable;
    }

    public static boolean isData(ProcessActionMessageDTO message) {
        return message != null && message.getMessageType() == MessageType.DATA;
    }

    public static boolean isError(ProcessActionMessageDTO message) {
        return message != null && (message.getMessageType() == MessageType.ACTION_ERROR || message.getMessageType() == MessageType.ERROR);
    }

    public static boolean hasErrors(ProcessActionDTO action) {
        if (action == null) {
            return false;
        }
        return !action.getDataList().isEmpty() && action.getDataList().stream().anyMatch(ConsoleChatForm::isError);
    }

    /**
     * Метод возвращает первое действие с наличием ошибок или данных, если не найдено вернет пустой Optional
     */
    public static Optional<ProcessActionDTO> getActionWithDataOrErrorMessages(List<ProcessActionDTO> actions) {
        return actions.stream()
                .filter(action -> hasErrors(action) || action.getActionType() == ActionType.EXECUTE && action.getDataList().stream().anyMatch(ConsoleChatForm::isData))
                .findFirst();
    }

    /**
     * Вернем последний элемент коллекции, если коллекция пустая то мы вернем пустой объект
     */
    public static Optional<CommandDTO> getLastCommand(List<CommandDTO> commands) {
        return commands.stream().reduce((first, second) -> second);
    }

    /**
     * Вернем сообщения (дейчтвия) с данными или ошибками в последней коммандет
     */
    public static Optional<List<ProcessActionMessageDTO>> getDataOrErrorMessagesFromLastCommand(List<CommandDTO> commands) {
        return getLastCommand(commands)
                .flatMap(c -> getActionWithDataOrErrorMessages(c.getProcessActions()))
                .map(ProcessActionDTO::getDataList)
                .map(l -> l.stream().filter(m -> isData(m) || isError(m)).collect(Collectors.toList()));
    }

    /**
     * создание метода по расписанию проверки новых сообщений сервера
     * TimerTask класс , который можем запланировать для выполнения
     *
     * @param period период времени повтора
     */
    private void startTimerCommand(long period) {
        if (timerCommand != null) {
            return;
        }
        timerCommand = new Timer();
        TimerTask timerTaskUpdateCommandList = new TimerTask() {
            @Override
            public void run() {
                CommandDTO command = currentCommandDTO.get();
                if (command == null) {
                    return;
                }

                CommandDTO commandDTO = rmiFacade.commandFacadeGetFullById(
                        command.getConfiguration(), command.getPosition());

                // опрос продолжается, пока полученная с сервера команда не выполнит действие EXECUTE с данными
                if (commandDTO != null && commandDTO.getProcessActions() != null && commandDTO.getProcessActions().stream().anyMatch(action ->
                        action.getActionType() == ActionType.EXECUTE && !action.getDataList().isEmpty())) {
                    // команда, отправленная за это время, остается на опросе
                    currentCommandDTO.compareAndSet(command, null);

                    SwingUtilities.invokeLater(() -> {
                        // Обновление панели результата после получении сообщение с сервера
                        getDataOrErrorMessagesFromLastCommand(List.of(commandDTO)).ifPresentOrElse(l ->
                                addPanel((List<Object>) (List<?>) l, true), () -> addPanel(List.of(""), true));

                        frame.repaint();
                    });
                }
            }
        };
        timerCommand.schedule(timerTaskUpdateCommandList, 0, period);
    }

    /**
     * остановка таймера получения сообщения с сервера
     */
    public void stopTimerCommand() {
        if (timerCommand == null) {
            return;
        }
        timerCommand.cancel();
        timerCommand = null;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.setPreferredSize(new Dimension(300, 300));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel.add(panel1, BorderLayout.SOUTH);
        buttonAdd = new JButton();
        buttonAdd.setBackground(new Color(-15817239));
        buttonAdd.setText("Add");
        panel1.add(buttonAdd);
        buttonClear = new JButton();
        buttonClear.setText("Clear");
        panel1.add(buttonClear);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout(0, 0));
        panel.add(panel2, BorderLayout.CENTER);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout(0, 0));
        panel2.add(panel3, BorderLayout.SOUTH);
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setPreferredSize(new Dimension(300, 100));
        panel3.add(scrollPane1, BorderLayout.CENTER);
        textArea = new JTextArea();
        scrollPane1.setViewportView(textArea);
        scrollPane = new JScrollPane();
        panel2.add(scrollPane, BorderLayout.CENTER);
        panelContent = new JPanel();
        panelContent.setLayout(new GridBagLayout());
        scrollPane.setViewportView(panelContent);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel.add(panel4, BorderLayout.NORTH);
        labelHeader = new JLabel();
        labelHeader.setText("");
        labelHeader.setVisible(false);
        panel4.add(labelHeader);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
