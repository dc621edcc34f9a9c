package UI.Core.View;

/**
 * 窗口内容View
 * 
 ********************************************/
public class WindowUIView {
}
