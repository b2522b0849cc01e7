/*
 * Hooks class_342 so that each instance gets a WrapperEditBox that follows its text, cursor and
 * focus, and draws a white underline under part of the text while the wrapper is in PREVIEW
 * status. When the wrapper's valueChanged flag is set, method_1852 skips the predicate test. It
 * then restores the cached cursor and highlight, or moves both to the wrapper's second start
 * position, and clears the flag. Otherwise the wrapper is reset to none status and its origin is
 * set to the new text. Every hook uses require = 0, so a target that fails to match is skipped
 * rather than stopping the load.
 */
package dev.bl.feathercaramel.mixin;

import dev.bl.feathercaramel.controller.EditBoxController;
import dev.bl.feathercaramel.wrapper.AbstractIMEWrapper;
import dev.bl.feathercaramel.wrapper.WrapperEditBox;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MixinEditBox — mixin for the vanilla edit box widget that keeps the IME wrapper
 * in sync with the box's value, cursor and focus, and draws the preview underline.
 */
@Mixin(value = class_342.class, priority = 0)
public abstract class MixinEditBox extends class_332 implements EditBoxController {

    // ── Wrapper ────────────────────────────────────────────────
    @Unique private WrapperEditBox featherCaramel$wrapper;

    // ── IME state cache ────────────────────────────────────────
    @Unique private int featherCaramel$cacheCursor;
    /**
     * Paired with the cursor cache: field_2102 and field_2101 as read at the head of method_1852
     * while valueChanged is set. They are restored, clamped, at its tail when there is no second
     * start position.
     */
    @Unique private int featherCaramel$cacheHighlight;

    // ── Vanilla shadow fields ──────────────────────────────────
    @Shadow private boolean field_2096;
    @Shadow private boolean field_2094;
    /**
     * The hooks below read and write these shadowed fields directly instead of going through the
     * target's methods.
     */
    @Shadow public int field_2101;
    @Shadow public int field_2102;
    @Shadow public String field_2092;
    @Shadow public int field_2103;
    @Shadow private boolean field_2095;
    @Shadow public class_327 field_2105;

    // Position and size accessors
    @Unique
    private int featherCaramel$getX() {
        return ((class_342)(Object)this).method_46426();
    }

    @Unique
    private int featherCaramel$getY() {
        return ((class_342)(Object)this).method_46427();
    }

    @Unique
    private int featherCaramel$getHeight() {
        return ((class_342)(Object)this).method_25364();
    }

    // ── Controller API ─────────────────────────────────────────

    @Override
    public WrapperEditBox featherCaramel$wrapper() {
        return featherCaramel$wrapper;
    }

    // ── Init ───────────────────────────────────────────────────

    /**
     * Redirects the constructor's {@code method_1852} call so that
     * {@link #featherCaramel$wrapper} is created before the value is set,
     * then forwards the call unchanged.
     */
    @Redirect(
        method    = "<init>(Lnet/minecraft/class_327;IIIILnet/minecraft/class_342;Lnet/minecraft/class_2561;)V",
        at        = @At(
                        value  = "INVOKE",
                        target = "Lnet/minecraft/class_342;method_1852(Ljava/lang/String;)V"
                    ),
        require   = 0
    )
    private void featherCaramel$initRedirect(class_342 self, String value) {
        // Built before forwarding, so hooks on method_1852 that run during construction already
        // see a wrapper instead of skipping on null.
        featherCaramel$wrapper = new WrapperEditBox((class_342)(Object)this);
        self.method_1852(value);
    }

    /**
     * Fallback at the <em>end</em> of the vanilla constructor in case the redirect
     * did not apply.
     */
    @Inject(
        method    = "<init>(Lnet/minecraft/class_327;IIIILnet/minecraft/class_342;Lnet/minecraft/class_2561;)V",
        at        = @At("TAIL"),
        require   = 0
    )
    private void featherCaramel$lazyInit(CallbackInfo cb) {
        // Only when the redirect did not run, so an instance keeps the wrapper it already has.
        if (featherCaramel$wrapper == null) {
            featherCaramel$wrapper = new WrapperEditBox((class_342)(Object)this);
        }
    }

    // ── setValue ───────────────────────────────────────────────

    @Inject(
        method    = "method_1852",
        at        = @At("HEAD"),
        require   = 0
    )
    private void featherCaramel$setValueHead(String value, CallbackInfo cb) {
        // Positions are cached before the body changes them, so the tail can put the cursor back.
        // Any other value change drops the wrapper to none status first.
        if (featherCaramel$wrapper != null && featherCaramel$wrapper.valueChanged) {
            featherCaramel$cacheCursor    = field_2102;
            featherCaramel$cacheHighlight = field_2101;
        } else {
            featherCaramel$setStatusToNone();
        }
    }

    @Redirect(
        method    = "method_1852",
        at        = @At(
            value  = "INVOKE",
            target = "Ljava/util/function/Predicate;test(Ljava/lang/Object;)Z"
        ),
        require   = 0
    )
    private boolean featherCaramel$setValueTest(Predicate<String> instance, Object obj) {
        // With valueChanged set, the text from the wrapper is accepted without testing the
        // predicate, so the predicate cannot reject it.
        if (featherCaramel$wrapper != null && featherCaramel$wrapper.valueChanged) {
            return true;
        }
        return instance.test((String) obj);
    }

    @Inject(
        method    = "method_1852",
        at        = @At("TAIL"),
        require   = 0
    )
    private void featherCaramel$setValueTail(String value, CallbackInfo cb) {
        if (featherCaramel$wrapper != null && featherCaramel$wrapper.valueChanged) {
            // Assigned again after the body, so the field holds the value exactly as passed.
            this.field_2092 = value;
            int secondStartPos = featherCaramel$wrapper.getSecondStartPos();
            int maxPos = this.field_2092.length();
            // Example: second start 3 with a 10-character value puts cursor and highlight at 3.
            // With no second start, a cached cursor of 7 and a 5-character value give 5.
            if (secondStartPos >= 0) {
                this.field_2102 = Math.min(secondStartPos, maxPos);
                this.field_2101 = Math.min(secondStartPos, maxPos);
            } else {
                this.field_2102 = Math.min(featherCaramel$cacheCursor,    maxPos);
                this.field_2101 = Math.min(featherCaramel$cacheHighlight, maxPos);
            }
            // Cleared so that only this call is treated as wrapper-driven, and the next call takes
            // the normal path.
            featherCaramel$wrapper.valueChanged = false;
        } else {
            // Ordinary changes record the new text as the wrapper's origin.
            featherCaramel$forceUpdateOrigin();
        }
    }

    // ── insertText ─────────────────────────────────────────────

    @Inject(
        method    = "method_1867",
        at        = @At("HEAD"),
        require   = 0
    )
    private void featherCaramel$insertTextHead(String insertText, CallbackInfo cb) {
        // Resets status before inserting, so a pending preview does not carry over into the edit.
        featherCaramel$setStatusToNone();
    }

    @Inject(
        method    = "method_1867",
        at        = @At("TAIL"),
        require   = 0
    )
    private void featherCaramel$insertTextTail(String insertText, CallbackInfo cb) {
        // Records the text after insertion as the origin that later previews start from.
        featherCaramel$forceUpdateOrigin();
    }

    // ── onValueChange — cancelled when previewing ───────────────

    @Inject(
        method    = "method_1874",
        at        = @At("HEAD"),
        require   = 0,
        cancellable = true
    )
    private void featherCaramel$onValueChange(String newValue, CallbackInfo cb) {
        // In PREVIEW status the text is put back to the wrapper's origin, cursor and highlight are
        // clamped to its length, and the rest of method_1874 is skipped. For example, an origin of
        // length 4 with cursor 9 leaves cursor 4.
        if (featherCaramel$wrapper != null
                && featherCaramel$wrapper.getStatus() == AbstractIMEWrapper.InputStatus.PREVIEW) {
            this.field_2092 = featherCaramel$wrapper.getOrigin();
            int maxPosNew = this.field_2092.length();
            if (this.field_2102 > maxPosNew) this.field_2102 = maxPosNew;
            if (this.field_2101 > maxPosNew) this.field_2101 = maxPosNew;
            cb.cancel();
        }
    }

    // ── Deletion — sync origin afterwards ───────────────────────

    @Inject(
        method    = "method_1878",
        at        = @At("TAIL"),
        require   = 0
    )
    private void featherCaramel$deleteCharsToPos(int pos, CallbackInfo cb) {
        // After a deletion the remaining text becomes the origin.
        if (featherCaramel$wrapper != null) {
            featherCaramel$wrapper.setOrigin(this.field_2092);
        }
    }

    // ── setFocused ─────────────────────────────────────────────

    @Inject(
        method    = "method_1876",
        at        = @At("TAIL"),
        require   = 0
    )
    private void featherCaramel$setFocused(boolean focused, CallbackInfo cb) {
        if (featherCaramel$wrapper != null) {
            // The wrapper is focused only when field_2094 holds and either focus was requested or
            // field_2096 is false.
            featherCaramel$wrapper.setFocused((focused || !field_2096) && field_2094);
        }
    }

    // ── setCanLoseFocus ────────────────────────────────────────

    @Inject(
        method    = "method_1856",
        at        = @At("HEAD"),
        require   = 0
    )
    private void featherCaramel$setCanLoseFocus(boolean canLoseFocus, CallbackInfo cb) {
        // Runs before the body and can only turn focus on, never off.
        if (featherCaramel$wrapper != null && !canLoseFocus && field_2094) {
            featherCaramel$wrapper.setFocused(true);
        }
    }

    // ── setEditable ────────────────────────────────────────────

    @Inject(
        method    = "method_1888",
        at        = @At("TAIL"),
        require   = 0
    )
    private void featherCaramel$setEditable(boolean editable, CallbackInfo cb) {
        if (featherCaramel$wrapper != null) {
            class_342 self = (class_342)(Object)this;
            // Uses the passed editable flag where the other focus checks read field_2094.
            featherCaramel$wrapper.setFocused(editable && (self.method_25370() || !field_2096));
        }
    }

    // ── Render underline ───────────────────────────────────────

    @Inject(
        method    = "method_25359",
        at        = @At("TAIL"),
        require   = 0
    )
    private void featherCaramel$renderUnderline(class_4587 matrices, int mouseX, int mouseY,
                                                float partialTick, CallbackInfo cb) {
        if (featherCaramel$wrapper == null) return;
        // Focus is re-synced on every render, before the status check, so it follows changes made
        // outside the hooked setters.
        featherCaramel$syncImeFocus();

        if (featherCaramel$wrapper.getStatus() != AbstractIMEWrapper.InputStatus.PREVIEW) return;

        int firstEndPos    = featherCaramel$wrapper.getFirstEndPos();
        int secondStartPos = featherCaramel$wrapper.getSecondStartPos();
        // Draws only when the first end lies before the second start; a negative first end means
        // there is no range.
        if (firstEndPos < 0 || secondStartPos <= firstEndPos) return;

        // With field_2095 set, the text is offset 4 pixels to the right and centred vertically: a
        // height of 20 gives (20 - 8) / 2 = 6.
        int textX  = this.field_2095 ? 4 : 0;
        int textY  = this.field_2095
                   ? (this.featherCaramel$getHeight() - 8) / 2
                   : 0;
        int renderX = this.featherCaramel$getX() + textX;
        int renderY = this.featherCaramel$getY() + textY;
        Objects.requireNonNull(this.field_2105);
        // The line is drawn 9 pixels below the text top and is 1 pixel tall.
        int underlineY = renderY + 9;

        int displayPos = this.field_2103;
        // Clamped to [field_2103, length], so substring stays in bounds and starts at the first
        // drawn character. For example, first end 2, second start 6, display position 4 and
        // length 10 give 4..6.
        int startIndex = Math.min(Math.max(firstEndPos, displayPos), this.field_2092.length());
        int endIndex   = Math.min(Math.max(secondStartPos, displayPos), this.field_2092.length());
        // A range lying wholly before the display position collapses to empty here and is skipped.
        if (endIndex <= startIndex) return;

        // Each end is renderX plus the width, measured by field_2105, of the text from field_2103
        // up to that index.
        int lineStart = renderX + this.field_2105.method_1727(this.field_2092.substring(displayPos, startIndex));
        int lineEnd   = renderX + this.field_2105.method_1727(this.field_2092.substring(displayPos, endIndex));
        // Fills the underline rectangle in opaque white.
        method_25294(matrices, lineStart, underlineY, lineEnd, underlineY + 1, 0xFFFFFFFF);
    }

    // ── Private helpers ────────────────────────────────────────

    @Unique
    private void featherCaramel$syncImeFocus() {
        if (featherCaramel$wrapper == null) return;
        class_342 self = (class_342)(Object)this;
        // Same focus rule as the setFocused hook, but method_25370 replaces the passed argument,
        // so it can run without a focus call.
        boolean shouldFocus = (self.method_25370() || !field_2096) && field_2094;
        featherCaramel$wrapper.setFocused(shouldFocus);
    }

    @Unique
    private void featherCaramel$setStatusToNone() {
        // Does nothing before a wrapper exists, as do the other helpers.
        if (featherCaramel$wrapper != null) featherCaramel$wrapper.setToNoneStatus();
    }

    @Unique
    private void featherCaramel$forceUpdateOrigin() {
        if (featherCaramel$wrapper != null) featherCaramel$wrapper.setOrigin(this.field_2092);
    }
}
