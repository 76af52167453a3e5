/*
 * Draws an execution context and its nested contexts as a tree of gray labelled boxes joined by
 * blue elbow lines. setExecutionContextDTO builds an Element tree through the remote facade and
 * repaints. paintComponent lays the tree out from (10,10) and measures it into currentWidth and
 * currentHeight. getPreferredSize reports those values, so revalidate lets an enclosing container
 * resize to the drawn tree.
 */
package ru.garmebex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

public class CanvasExecutionContextGraph extends JPanel {

    private final RmiFacade rmiFacade;

    private ExecutionContextDTO executionContextDTO;
    private int currentWidth;
    private int currentHeight;
    private Element element;

    private static class Element {
        public final String text;
        public final List<Element> childs;

        public Element(String text, List<Element> childs) {
            this.text = text;
            this.childs = childs;
        }
    }

    public CanvasExecutionContextGraph(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
        currentWidth = 300;
        currentHeight = 300;
        element = null;
    }

    public ExecutionContextDTO getExecutionContextDTO() {
        return executionContextDTO;
    }

    public void setExecutionContextDTO(ExecutionContextDTO executionContextDTO) {
        var executionContextDTOOld = this.executionContextDTO;

        this.executionContextDTO = executionContextDTO;

        // The tree is rebuilt only when the context changes identity. A different object with the
        // same id keeps the old tree, and a null-to-null call does nothing.
        if (executionContextDTOOld != executionContextDTO &&
                (executionContextDTOOld == null ||
                        executionContextDTO == null ||
                        !executionContextDTOOld.getId().equals(executionContextDTO.getId()))) {
            element = createElement(executionContextDTO);
            repaint();
        }
    }

    /**
     * Recursive, with two remote calls per node: one for the label path and one that re-fetches
     * each child by id before descending into it.
     */
    private Element createElement(ExecutionContextDTO executionContextDTO) {
        if (executionContextDTO == null) {
            return null;
        }
        String path = rmiFacade.executionContextFacadeGetPathName(executionContextDTO, null);
        List<Element> children = executionContextDTO.getExecutionContextList().stream()
                .map(ec -> rmiFacade.executionContextFacadeFind(ec.getId()))
                .map(this::createElement)
                .collect(Collectors.toList());

        return new Element(path, children);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(currentWidth, currentHeight);
    }

    @Override
    public void paintComponent(Graphics g) {
        currentWidth = 300;
        currentHeight = 300;

        Graphics2D graphics = (Graphics2D) g;

        graphics.clearRect(0, 0, getWidth(), getHeight());

        if (executionContextDTO == null) {
            // With no context, the panel falls back to the 300 by 300 default size.
            setSize(new Dimension(currentWidth, currentHeight));
            return;
        }

        int fontHeight = graphics.getFontMetrics().getHeight();
        int height = fontHeight + 10;

        // The extents restart at zero and grow as boxes are drawn. The extra 10 afterwards gives a
        // right and bottom margin.
        currentWidth = 0;
        currentHeight = 0;
        drawExecutionContext(graphics, new Point(10, 10), element, height);
        currentWidth += 10;
        currentHeight += 10;

        revalidate();

    }

    private void drawExecutionContext(Graphics2D g, Point startPoint, Element element, int height) {
        String path = element.text;
        int textWidth = g.getFontMetrics().stringWidth(path);
        g.setColor(Color.lightGray);
        g.fillRect(startPoint.x, startPoint.y, textWidth + 10, height);
        g.setColor(Color.BLACK);
        // The text baseline is placed 5 pixels below the box's vertical middle.
        g.drawString(path, startPoint.x + 5, startPoint.y + height / 2 + 5);

        int resultLastX = startPoint.x + textWidth + 10;
        int resultLastY = startPoint.y + height;

        currentWidth = Math.max(resultLastX, currentWidth);
        currentHeight = Math.max(resultLastY, currentHeight);

        for (int i = 0; i < element.childs.size(); i++) {
            var child = element.childs.get(i);
            // A child starts 10 pixels right of its parent's box and 10 pixels below everything
            // drawn so far, so siblings and their subtrees stack without overlapping. For example,
            // with height 26, a root at (10,10) with a 50-pixel box gives resultLastX 70 and
            // resultLastY 36, so the first child starts at (80,46).
            var childOrigin = new Point(resultLastX + 10, currentHeight + 10);
            drawExecutionContext(g, childOrigin, child, height);

            g.setColor(Color.BLUE);
            int middleOfParent = resultLastY - height / 2;
            int middleOfChild = childOrigin.y + height / 2;
            // The elbow runs from the middle of the parent's right edge 5 pixels outward, then
            // vertically to the child's middle row, then across to the child's left edge.
            g.drawLine(resultLastX, middleOfParent, resultLastX + 5, middleOfParent);
            g.drawLine(resultLastX + 5, middleOfParent, resultLastX + 5, middleOfChild);
            g.drawLine(resultLastX + 5, middleOfChild, childOrigin.x, middleOfChild);
        }
    }
}
