package UI.Core.View;

/**
 * WindowUI根View
 * 
 ********************************************/
public class WindowUIRootView {
}
