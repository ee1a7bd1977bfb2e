/*
 * Singleton reflective binder behind LK.view(). inject walks the holder's class chain and assigns
 * each @LKViewInject field the view found by id under root. For each @LKEvent method it builds a
 * dynamic proxy of the named listener interface and installs it on every matching view by calling
 * that view's set<InterfaceSimpleName> method. Any reflection failure is rethrown as a
 * RuntimeException that carries the class being scanned.
 */
package tech.galvirix.lkclasslib.view;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * LK.view(): 注入@LKViewInject字段并绑定@LKEvent方法
 */
public class LKViewInjector {
    private static final LKViewInjector instance = new LKViewInjector();

    private LKViewInjector() {
    }

    public static LKViewInjector getInstance() {
        return instance;
    }

    /**
     * holder及其父类(到android/java的类为止)中带注解的字段和方法, 控件都从root中查找
     */
    public void inject(Object holder, View root) {
        // Starts at the runtime class and climbs through superclasses, stopping at the first class
        // whose name begins with android. or java. This binds members declared in app base classes
        // but never scans framework classes. A field whose id is not under root is set to null.
        for (Class<?> c = holder.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            try {
                for (Field field : c.getDeclaredFields()) {
                    LKViewInject inject = field.getAnnotation(LKViewInject.class);
                    if (inject != null) {
                        field.setAccessible(true);
                        field.set(holder, root.findViewById(inject.value()));
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    LKEvent event = method.getAnnotation(LKEvent.class);
                    if (event != null) {
                        bindEvent(holder, root, method, event);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("注入失败: " + c.getName(), e);
            }
        }
    }

    private void bindEvent(final Object holder, View root, final Method method, LKEvent event) throws ReflectiveOperationException {
        method.setAccessible(true);
        // type must be an interface, because Proxy.newProxyInstance can only implement interfaces.
        Class<?> type = event.type();
        // 监听接口的方法(onClick/onItemClick/onItemLongClick)都转给注解的方法, 返回它的返回值
        Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                // equals, hashCode and toString are answered by the InvocationHandler object
                // itself, not by the holder, so the proxy behaves as an ordinary object.
                if (m.getDeclaringClass() == Object.class) {
                    return m.invoke(this, args);
                }
                try {
                    // Arguments are passed through unchanged, so the annotated method must declare
                    // exactly the listener method's parameters. Its return value becomes the
                    // listener's result. The cause is unwrapped so that an exception thrown by the
                    // handler reaches the caller as itself.
                    return method.invoke(holder, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
        // Ids with no view under root are skipped silently. Every view that is found receives the
        // same listener instance.
        for (int id : event.value()) {
            View view = root.findViewById(id);
            if (view != null) {
                // 例如 View.OnClickListener -> setOnClickListener
                view.getClass().getMethod("set" + type.getSimpleName(), type).invoke(view, listener);
            }
        }
    }
}
