/*
 * A checkable menu action bound to a FlagModel. Toggling writes the flipped state to the target,
 * then to the model. It then re-reads the model, so the check mark always shows the model's value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class FlagToggleAction extends MenuAction {
    public FlagToggleAction(@NotNull FlagModel model, @NotNull FlagTarget target) {
        super();
        this.model = model;
        this.target = target;
        setCheckable(true);
        updateSelection();
    }

    @NotNull
    private final FlagModel model;
    @NotNull
    private final FlagTarget target;

    @Override
    protected void toggle() {
        boolean selected = !isSelected();
        target.setFlag(selected);
        model.setValue(selected);
        updateSelection();
    }

    private void updateSelection() {
        setSelected(model.getValue());
    }
}
