// Stand-in for Minecraft's EditBox: a one-line text field. Its value is cut to the maximum length,
// and each change of value is handed to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * There is no filter, and the responder runs only when the value changes; Minecraft calls it
     * on each accepted setValue.
     */
    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!next.equals(value)) {
            value = next;
            if (responder != null) {
                responder.accept(value);
            }
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /**
     * Stored only, since this stub takes no typed input.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        gui.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        if (value.isEmpty() && hint != null) {
            gui.text(font, hint, getX() + 4, getY() + (getHeight() - 8) / 2, 0xFF808080, false);
        } else {
            gui.text(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, textColor, false);
        }
    }
}
